/*
 * Asks the user to confirm deleting a set of marks. The caller stores the selected ids, the dialog
 * shows their count with a suffix that agrees with the number when it is shown, and a positive
 * click passes the ids to the listener. The three suffix strings are read from resources once, in
 * the constructor. The message is built only when the dialog is shown, so it always counts the ids
 * set last.
 */
package isak.geodesist.ui.dialogs;

import android.content.Context;
import android.content.res.Resources;

import isak.geodesist.ui.app.UiController;

import isakov.android.isak.geodesist.R;

public class MarksDeleteDialog extends BaseDialog
{
    public static interface OnDeleteListener
    {
        void onDelete(long[] ids);
    }

    private OnDeleteListener listener;
    private String messageOne;
    private String messageTwo;
    private String messageFive;

    private long[] selectedIds;
    
    public MarksDeleteDialog(UiController host, OnDeleteListener listener)
    {
        super(host, true, true, true);

        this.listener = listener;

        setTitle(R.string.dialog_marks_delete_title);
        setPositiveText(R.string.dialog_marks_delete_positive);
        setNegativeText(R.string.dialog_marks_delete_negative);

        // The messages are read after the base setup, and pluralMessage uses them, so they must be
        // in place before the dialog is first shown.
        loadMessages(host.getContext());
    }

    private void loadMessages(Context context)
    {
        Resources resources = context.getResources();
        messageOne = resources.getString(R.string.dialog_marks_delete_message1);
        messageTwo = resources.getString(R.string.dialog_marks_delete_message2);
        // The third resource string goes in messageFive, the suffix for counts such as 0 and 5 to
        // 20.
        messageFive = resources.getString(R.string.dialog_marks_delete_message3);
    }

    /**
     * Picks the suffix from the last two digits. For example, 1, 21 and 101 take messageOne; 2 to
     * 4 and 22 to 24 take messageTwo; 0, 5 to 20, 25 and 111 to 114 take messageFive.
     */
    private String pluralMessage(int count)
    {
        int lastDigit = count % 10;
        count %= 100;
        // 11 ends in 1 but takes messageFive, so the remainder by 100 is checked too; for example,
        // 111 gives lastDigit 1 and count 11.
        if(lastDigit == 1 && count != 11)
        {
            return messageOne;
        }
        else if(lastDigit < 2 || lastDigit > 4 || count >= 12 && count <= 14)
        {
            return messageFive;
        }
        else
        {
            return messageTwo;
        }
    }
    
    public void setSelectedIds(long[] ids)
    {
        selectedIds = ids;
    }

    @Override
    protected boolean onPositiveClicked()
    {
        // Passes the same array whose length was shown in the message.
        listener.onDelete(selectedIds);
        return true;
    }

    @Override
    protected void onShown()
    {
        // setSelectedIds() must be called before show(). The message is the count followed by its
        // suffix, for example 3 followed by messageTwo.
        String suffix = pluralMessage(selectedIds.length);
        setMessage(new StringBuilder()
                   .append(selectedIds.length)
                   .append(suffix));
    }
}
