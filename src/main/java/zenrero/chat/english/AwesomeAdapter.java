/*
 * Renders each message of a one-on-one or group conversation as one TextView row, inflated from
 * sms_row and recycled through a ViewHolder stored as the view's tag. getView first picks how the
 * row looks: an image attachment shows the sender name with an attachment icon, a text containing
 * a "#smi?" marker shows the sender name with a smiley icon, and anything else shows the plain
 * text. Later steps decide the click action, the error state, and the bubble background and
 * alignment, each overriding what earlier steps set. All three click handlers send a "NEW_GCM"
 * broadcast through the activity, with an extra that names the requested action.
 */
package zenrero.chat.english;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

//Adapter der Nachrichten zeichnet (Fuer Chatansicht, wo man mit einer bestimmten Person chattet)
public class AwesomeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, and getCount and getItem read it directly.
     */
    private ArrayList<Message> mMessages;
    /**
     * Used only to send the click broadcasts; inflating uses the Context field.
     */
    private Activity activity;
    /**
     * This is a flag for the current call, not state kept for a row: each getView sets it in the
     * smiley step and reads it in the later steps of the same call.
     */
    private boolean smiley=false;

    public AwesomeAdapter(Context context, ArrayList<Message> messages,Activity activity) {
        this.activity=activity;
        mContext = context;
        mMessages = messages;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a message gets a different id if the list shifts.
        return position;
    }

    //Wird fuer jedes Item aufgerufen
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Message message = (Message) this.getItem(position);

        // Because rows are recycled, every step below must set or reset each property it touches
        // (text, icon, listener, background), or a row keeps the look of the message it showed
        // before.
        ViewHolder holder;
        //convertView ist null wenn die View neu eingefuegt werden muss
        if(convertView == null) {
            holder = new ViewHolder();
            //Hole die Zeichenvorlage
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sms_row, parent, false);
            //suche das TextView welches die Nachricht enthaelt
            holder.message = (TextView) convertView.findViewById(R.id.message_text);
            //Setze holder als Tag damit bei jedem scrollen nicht neu das Layout geladen werden muss
            convertView.setTag(holder);
        } else {
            //speicher wiederverwenden
            holder = (ViewHolder) convertView.getTag();
        }


        //Bildanhang wird gezeichnet, wenn es einen gibt
        if(message.getImage()!=null){
            //Fuer Gruppen wird der Sender genannt
            if(message.getGruppenChatVon()!=null)
            holder.message.setText(message.getGruppenChatVon());
            else {
                //Fuer Private wird der Sendername angezeigt
                if(message.getVon()!=null&&!message.isMine())
                holder.message.setText((message.getVon()));
                else
                    holder.message.setText(null);
            }

            //OnClick der beim Klicken das Bild oeffnen laesst
            holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.anhang, 0, 0, 0);
            // Passes the image as the "openImage" extra. This listener is the one that stays only
            // when the message is neither a group message nor a failed one.
            holder.message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setAction("NEW_GCM");
                    intent.putExtra("openImage",message.getImage());
                    activity.sendBroadcast(intent);
                }
            });
            // Transparent so the attachment row shows no bubble; the bubble step below also skips
            // rows with an image.
            holder.message.setBackgroundColor(Color.TRANSPARENT);
        }

        //Smileys werden hier gezeichnet
        String helpmessage = message.getMessage().toString();
        // Image messages skip the smiley step even if their text holds a marker, so at most one of
        // the two icon looks applies.
        if ((message.getImage()==null)&&(helpmessage.contains("#smi?"))) {
            //Fuer Gruppen wird der Sender genannt
            if (message.getGruppenChatVon() != null)
                holder.message.setText(message.getGruppenChatVon());
            else {
                //Fuer Private wird der Sendername angezeigt
                if (message.getVon() != null&&!message.isMine())
                    holder.message.setText((message.getVon()));
                else
                    holder.message.setText(null);
            }
            // The checks run in sequence with contains, so a two-digit code also matches its
            // one-digit prefix and the later check wins. For example, for "#smi?12" both the
            // "#smi?1" and "#smi?12" checks match, and the icon ends as ahh.
            if (helpmessage.contains("#smi?1")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lachen, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?2")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.love, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?3")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.freuen, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?4")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hand, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?5")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.traurig, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?6")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kiss, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?7")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sleep, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?8")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mh, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?9")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.schrei, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?10")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rh, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?11")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wat, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?12")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ahh, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?13")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ahh2, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?14")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heulen, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?15")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zwinker, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?16")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ruhe, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?17")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heulen2, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?18")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bitte, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?19")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cool, 0, 0, 0);
            }
            if (helpmessage.contains("#smi?20")) {
                holder.message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sleep2, 0, 0, 0);
            }
            holder.message.setBackgroundColor(Color.TRANSPARENT);
            // Marks the row for the steps below: they keep its text and icon, skip the error
            // handling and give it no bubble.
            smiley = true;
        }
        else{
            smiley=false;
        }
        //ansonsten normale Nachricht zeichnen - also nicht Anhang oder smiley
        if (message.getImage()==null){
            // Clears any image listener a recycled row may still carry; the group step below may
            // set a new one.
            holder.message.setOnClickListener(null);
            if(!smiley) {
                // Clears an icon left by a recycled attachment or smiley row before showing the
                // raw text.
                holder.message.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.message.setText(message.getMessage());
            }
        }

        //Bei Gruppenchats oeffnet ein Klick den Gruppenchat
        if (message.getGruppenChatVon()!=null){
            // Replaces any earlier listener, so tapping a group message that has an image opens
            // the group chat instead of the image.
            holder.message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setAction("NEW_GCM");
                    intent.putExtra("clickGruppenChat",message.getGruppenChatVon());
                    activity.sendBroadcast(intent);
                }
            });

        }
        //ansonsten soll OnClick nicht mehr gesetzt sein, ausser bei Bildanhaengen
        else if(message.getImage()==null){
            holder.message.setOnClickListener(null);
        }

        //Wird gesetzt wenn eine Nachricht nicht gesendet werden konnte
        if (message.getError()&&!smiley){
            // This is the last listener step, so a failed non-smiley message resends on click
            // rather than opening the group chat or the image.
            holder.message.setBackgroundColor(Color.TRANSPARENT);
            holder.message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Resends only the text between the first and second "'''" delimiters; with
                    // limit 3 everything after the second one stays in parts[2]. Example:
                    // "a'''hello'''b" yields "hello".
                    String nachricht = message.getMessage().toString();
                    String[] parts = nachricht.split("'''", 3);
                    nachricht = parts[1];

                    Intent intent = new Intent();
                    intent.setAction("NEW_GCM");
                    intent.putExtra("sendErrorAgain",nachricht);
                    activity.sendBroadcast(intent);
                }
            });

        }
        else if (message.getImage()==null&&message.getGruppenChatVon()==null){
            // A recycled row may still hold an error listener, so a plain message without group or
            // image gets none.
            holder.message.setOnClickListener(null);
        }

        // The params object is changed in place; the non-status branch also sets it back on the
        // view.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.message.getLayoutParams();


        // Status messages are centred with no background, whoever sent them.
        if (message.isStatusMessage()) {
            holder.message.setBackgroundDrawable(null);
            lp.gravity = Gravity.CENTER;
        }
        else {
            // Only plain text messages get a bubble; smiley, image and error rows keep the
            // transparent background set earlier. Own rows align right and all others align left.
            if (message.isMine()) {
                //Eigene Nachrichten bekommen die gruene Sprechbubble
                if (!smiley&&message.getImage()==null&&!message.getError())
                holder.message.setBackgroundResource(R.drawable.speech_bubble_green);
                lp.gravity = Gravity.RIGHT;
            }

            else{
                //Holt die SprachBubble in orange
                if (!smiley&&message.getImage()==null&&!message.getError())
                holder.message.setBackgroundResource(R.drawable.speech_bubble_orange);
                lp.gravity = Gravity.LEFT;
            }
            holder.message.setLayoutParams(lp);
        }

        return convertView;
    }

    /**
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView message;
    }
}
