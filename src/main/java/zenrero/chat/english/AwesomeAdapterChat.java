/*
 * Shows the list of open conversations as one recycled row per Chat, inflated from sms_row2, each
 * with its display text, an icon and, for people, the last message. Rows whose text names one of
 * the fixed rooms get a room icon; other rows get a fixed icon for special names or the person's
 * profile picture. The picture is looked up first in the Chat object, then as a PNG file under
 * Chatro/pbild on external storage, and finally downloaded. The download stores the rounded bitmap
 * in the Chat and writes the file, so later binds find it in one of the first two places. Taps and
 * long taps send "NEW_GCM" broadcasts with "gotochat" or "deleteChat" and the chat partner.
 */
package zenrero.chat.english;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

//Adapter der die Personen, mit denen man momentan chatte in der Listansicht anzeigt
public class AwesomeAdapterChat extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, and getCount and getItem read it directly.
     */
    private ArrayList<Chat> mChat;
    private Activity activity;

    public AwesomeAdapterChat(Context context, ArrayList<Chat> chat,Activity activity) {
        this.activity = activity;
        mContext = context;
        mChat = chat;

    }

    @Override
    public int getCount() {
        return mChat.size();
    }

    @Override
    public Object getItem(int position) {
        return mChat.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //Wird fuer jedes Item der Liste (Chat) aufgerufen
    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        final Chat chat = (Chat) this.getItem(position);

        ViewHolder holder;
        //View neu einfuegen
        if(convertView == null) {
            holder = new ViewHolder();
            //Zeichenvorlage holen
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sms_row2, parent, false);
            //Zugehoerige Views holen

            holder.chat = (TextView) convertView.findViewById(R.id.message_text);
            holder.layout= (LinearLayout) convertView.findViewById(R.id.layout);
            holder.img= (ImageView) convertView.findViewById(R.id.imageView1);
            holder.lastMessage = (TextView) convertView.findViewById(R.id.text_message);
            //Holder als Tag der View setzen
            convertView.setTag(holder);
        } else {
            //View wiederverwenden bei scrollen
            holder = (ViewHolder) convertView.getTag();
        }
        holder.chat.setText(chat.getStyledText());
        // Records which Chat this row shows now. Download callbacks compare against it because the
        // row may be recycled for another chat before the response arrives.
        holder.shown = chat;

        // Cleared only for room rows, which then show no last-message text.
        boolean normalPerson=true;
        //Raeume bekommen ein eigenes Bildchen und keinen zweiten Text
        if (!(chat.getStyledText().toString().contains("R1 - Hauptchat"))&&
        (!chat.getStyledText().toString().contains("R2 - Herzklopfen"))&&
                (!chat.getStyledText().toString().contains("R3 - Chiller Lounge"))&&
        (!chat.getStyledText().toString().contains("R4 - Ü30"))&&
        (!chat.getStyledText().toString().contains("R5 - Mainroom"))&&
        (!chat.getStyledText().toString().contains("R6 - Worldroom"))) {
            //Bildchen fuer Namen mit #
            if (chat.getStyledText().toString().contains("#"))
                holder.img.setImageResource(R.drawable.chat8);
            //admin
            else if (chat.getStyledText().toString().equals("chatadmin"))
                holder.img.setImageResource(R.drawable.admin2);

            //Button neue chats zu eroeffnen
            else if (chat.getStyledText().toString().equals("Add new"))
                holder.img.setImageResource(R.drawable.add);
            //wenn keins davon gilt findet hier das Profilbild Verwendung, wenn bei CallBack Fehler - no.png
            else {
                // The display text is used as both the file name and the download name, so it
                // decides both paths below.
                final String name = chat.getStyledText().toString();
                //wenn das Profilbild noch nicht geladen wurde (in Klasse Chat)
                if (chat.getBitmap()==null) {
                    //Ordner anlegen
                    File mediaStorageDir = new File(
                            Environment.getExternalStorageDirectory(), "Chatro");

                    // mkdir creates a single level, so Chatro must exist before pbild can be made
                    // inside it.
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdir();
                    }
                    File mediaStorageDir2 = new File(Environment.getExternalStorageDirectory()
                            +File.separator+ "Chatro", "pbild");

                    if (!mediaStorageDir2.exists()) {
                        mediaStorageDir2.mkdir();
                    }
                    // The name goes into the path unchanged, so a name such as "../x" resolves to
                    // Chatro/x.png. The containment check below then shows the placeholder instead
                    // of reading or writing there.
                    final String filename=mediaStorageDir2 + File.separator + name+".png";
                    File f = new File(filename);
                    //Name muss im Ordner pbild bleiben, sonst Platzhalterbild
                    if (!isInsideFolder(mediaStorageDir2, f)) {
                        holder.img.setImageResource(R.drawable.no);
                    }
                    //Wenn Bild schon abgerufen wurde
                    else if (f.exists()) {
                        // A file from an earlier download is decoded and cached in the Chat, so
                        // later binds can skip the disk read.
                        Bitmap bmp = BitmapFactory.decodeFile(filename);
                        chat.setBitmap(bmp);
                        holder.img.setImageBitmap(bmp);
                    }
                    else {
                        //Bild vom Server laden
                        AsyncHttpClient client = new AsyncHttpClient();
                        // The current time in milliseconds is added as a query parameter, which
                        // makes each request URL distinct.
                        String currentTimeString = ""
                                + System.currentTimeMillis();
                        // The callback writes into the holder it captured when the request
                        // started, and only while that holder still shows this chat.
                        final ViewHolder itemHolder = holder;
                        // Clears the picture a recycled row may still show while the download
                        // runs.
                        holder.img.setImageDrawable(null);
                        client.get("http://profiles.example/smartphone/Profilbild/small/" + name + ".jpg?a=" + currentTimeString, null, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                {
                                    // Rounds the corners with radius 30 before caching, so the
                                    // copy in memory and the file on disk are both the rounded
                                    // version.
                                    Bitmap tempBitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                                    tempBitmap = getRoundedCornerBitmap(tempBitmap, 30);

                                    chat.setBitmap(tempBitmap);
                                    // The Chat always gets the bitmap, but the row gets it only if
                                    // it still shows this chat.
                                    if (itemHolder.shown == chat) itemHolder.img.setImageBitmap(tempBitmap);
                                    FileOutputStream out = null;
                                    try {
                                        out = new FileOutputStream(filename);
                                        // A false result from compress is turned into an exception
                                        // so it takes the same cleanup path as a write error.
                                        if (!tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException(filename);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // No half-written file stays behind to be read as the picture.
                                        new File(filename).delete();
                                    } finally {
                                        // Closing runs whether or not the write succeeded; a close
                                        // failure is only logged.
                                        try {
                                            if (out != null) {
                                                out.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Failure leaves the Chat without a bitmap, so the next bind of
                                // this chat tries the file and the download again.
                                if (itemHolder.shown == chat) itemHolder.img.setImageResource(R.drawable.no);
                            }
                        });
                    }
                }
                else
                    holder.img.setImageBitmap(chat.getBitmap());
            }
        }
        else {
            normalPerson=false;
            //Bildchen bei Raeume
            holder.img.setImageResource(R.drawable.chat7);
        }

        //bei Raeumen steht kein zweiter Text
        if(normalPerson)
        holder.lastMessage.setText(""+chat.getLastMessage());
        else
        holder.lastMessage.setText("");

        //chatpartner fuer onclick
        final String chatpartner = chat.getChatpartner();

        //Bei Klick wird der Chat geoeffnet
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The broadcast carries the chat partner, not the display text that chose the
                // icon.
                Intent intent = new Intent();
                intent.setAction("NEW_GCM");
                intent.putExtra("gotochat",chatpartner);
                activity.sendBroadcast(intent);
            }
        });

        //Bei langem Klick auf einen Chat wird das Loeschen des Chats angefragt
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                Intent intent = new Intent();
                intent.setAction("NEW_GCM");
                intent.putExtra("deleteChat",chatpartner);
                activity.sendBroadcast(intent);
                // Returning true consumes the long press, so no click broadcast follows it.
                return true;
            }
        });

        //Ungelesene Chats bekommen einen eigenen Hintergrund
        if(!chat.isGelesen())
        {
            // Unread is checked first, so an unread "Add new" row also gets hey5.
            holder.layout.setBackgroundResource(R.drawable.hey5);
        }
        else if (chat.getStyledText().toString().equals("Add new"))
            holder.layout.setBackgroundResource(R.drawable.hey7);
        else
            holder.layout.setBackgroundResource(R.drawable.hey6);
        return convertView;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator added to the
     * folder path stops a sibling such as pbild2 from matching the prefix pbild. Any IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static class ViewHolder {
        TextView chat;
        public LinearLayout layout;
        public ImageView img;
        public TextView lastMessage;
        /**
         * Set on every bind; the async callbacks read it to tell whether the row was reused.
         */
        Chat shown;
    }

    //Erstellt ein Bitmap mit abgerundeten Ecken
    public Bitmap getRoundedCornerBitmap(Bitmap srcBitmap, int cornerSize) {
        // Draws an opaque rounded rectangle the size of the source, then draws the source with
        // SRC_IN so its pixels remain only where the rectangle covered. This leaves the corners
        // transparent. Example: a 100x100 picture with cornerSize 30 loses a quarter circle of
        // radius 30 at each corner.
        Bitmap dstBitmap=null;
        try {
             dstBitmap = Bitmap.createBitmap(
                    srcBitmap.getWidth(),
                    srcBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(dstBitmap);

            Paint paint = new Paint();

            Rect rect = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
            RectF rectF = new RectF(rect);

            // configure paint
            paint.setAntiAlias(true);
            // Under SRC_IN only this paint's alpha matters, so the grey never shows.
            paint.setColor(0xFF424242);
            // Fills the new bitmap with fully transparent pixels, the colour the corners keep.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(rectF, cornerSize, cornerSize, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(srcBitmap, rect, rect, paint);
        }
        catch(Exception ex){
            // Any exception while drawing returns the source bitmap without rounding.
            dstBitmap=srcBitmap;
        }

        // return final image
        return dstBitmap;
    }

}
