/*
 * Fills one account row from an Account2: an icon plus either two stacked text lines or a single
 * message line, chosen by the account type. The constructor looks up the row's views once, and
 * bindAccount picks the icon and then calls showTwoLines or showMessage. Those two helpers switch
 * visibility so only one layout shows at a time. A null account gets the email icon and a fixed
 * string resource instead.
 */
package app.gallarix;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalor.colornote.R;
import app.notify.DebugLog;
import sm.sync.Account2;
import sm.sync.AccountType;

public class AccountRowHolder {
    private ViewGroup rootView;
    private TextView primaryText;
    private TextView secondaryText;
    private TextView messageText;
    private ImageView iconView;
    private View clickArea;
    private boolean hasAccount;

    /**
     * The root must contain views with all five ids; they are looked up once here and every later
     * method uses the cached views.
     */
    public AccountRowHolder(ViewGroup rootView) {
        this.rootView = rootView;
        this.clickArea = rootView.findViewById(R.id.clickArea);
        this.primaryText = rootView.findViewById(R.id.primaryText);
        this.secondaryText = rootView.findViewById(R.id.secondaryText);
        this.messageText = rootView.findViewById(R.id.messageText);
        this.iconView = rootView.findViewById(R.id.iconView);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the click area keeps its space and the row does
     * not reflow.
     */
    public void setClickAreaVisible(boolean visible) {
        if (visible) {
            clickArea.setVisibility(View.VISIBLE);
        } else {
            clickArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The same listener goes on both the click area and the root, so a tap on either one reaches
     * it.
     */
    public void setClickListener(View.OnClickListener listener) {
      clickArea.setOnClickListener(listener);
      rootView.setOnClickListener(listener);
    };

    private void showTwoLines(String text1, String text2) {
        primaryText.setText(text1);
        secondaryText.setText(text2);
        messageText.setVisibility(View.GONE);
        primaryText.setVisibility(View.VISIBLE);
        secondaryText.setVisibility(View.VISIBLE);
    }

    private void showMessage(String text) {
        messageText.setText(text);
        messageText.setVisibility(View.VISIBLE);
        primaryText.setVisibility(View.GONE);
        secondaryText.setVisibility(View.GONE);
    }

    /**
     * A Facebook row's second line is the login name. With no login name it shows the numeric id
     * when showUserId is true, and otherwise the name alone: an empty login name with showUserId
     * false gives the single-line layout with just the display name. Google rows pair the name
     * with getUserId(). Email and any other type show only the name.
     */
    public void bindAccount (Account2 account, boolean showUserId) {
        Context context = rootView.getContext();
        if (account != null) {
            this.hasAccount = true;
            String name = account.getDisplayName();
            AccountType type = account.getType();
            if (type == AccountType.FACEBOOK) {
                iconView.setImageResource(R.drawable.ic_facebook_black_24dp);
                String loginName = account.getPrimaryLoginName();
                if (TextUtils.isEmpty(loginName)) {
                    if (showUserId) {
                        showTwoLines(name, String.valueOf(account.id));
                    }
                    else {
                        showMessage(name);
                    }
                } else {
                    showTwoLines(name, loginName);
                }
            } else if (type == AccountType.GOOGLE) {
                iconView.setImageResource(R.drawable.ic_drive_24dp);
                showTwoLines(name, account.getUserId());
            } else if (type == AccountType.EMAIL) {
                iconView.setImageResource(R.drawable.ic_email_black_24dp);
                showMessage(name);
            } else {
                iconView.setImageResource(R.drawable.ic_email_black_24dp);
                showMessage(name);
                DebugLog.fail();
            }
        } else {
            this.hasAccount = false;
            iconView.setImageResource(R.drawable.ic_email_black_24dp);
            showMessage(context.getString(R.string.nb_labels_nb_trashed_description_no_labels));
        }
    }
}
