/*
 * Builds a privacy notice with a title, body text, a tappable subtitle that opens the policy page
 * in an outside viewer, and closing text. The checkbox is relabelled as acceptance.
 */
package isak.geodesist.ui.hint;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import isakov.android.isak.geodesist.R;

public class PrivacyDialog extends HintDialog
{
    private class PolicyLinkListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, 
                Uri.parse("http://policy-host.example/pages/privacy_policy.html"));
            activity.startActivity(intent);
        }
    }

    private Activity activity;

    public PrivacyDialog(LayoutInflater inflater, Resources resources, Activity activity)
    {
        super(inflater, resources, activity);
        // Read later by PolicyLinkListener when the link row is tapped.
        this.activity = activity;

        // The acceptance box appears only if show receives a listener; its state then reaches that
        // listener.
        setCheckBoxText(R.string.hint_dialog_privacy_accept);

        addTextRes(ContentStyle.Title, R.string.hint_dialog_privacy_title);

        addTextRes(ContentStyle.Text, R.string.hint_dialog_privacy_text);

        TextView linkText = addTextRes(ContentStyle.Subtitle, R.string.hint_dialog_privacy_link);
        // Only this row gets a click handler; the other rows are plain text.
        linkText.setOnClickListener(new PolicyLinkListener());
        
        addTextRes(ContentStyle.Text, R.string.hint_dialog_privacy_text2);
    }
}
