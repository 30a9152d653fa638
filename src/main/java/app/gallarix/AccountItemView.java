/*
 * Fills one account row: it takes a display name from the account profile, an id, and an icon
 * chosen by provider. It then shows either a name/id pair or the id alone in a single message
 * line. The view references are looked up once in the constructor and reused, so one instance can
 * be bound again for a different entry.
 */
package app.gallarix;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalor.colornote.R;

import app.notify.DebugLog;
import app.store.AccountEntry;
import sm.sync.AccountInfo;
import sm.sync.AccountType;

/**
 * Binds an account entry to a list item layout:
 * name, account id and an icon for the account type.
 */
public class AccountItemView {

    private TextView titleView;
    private TextView subtitleView;
    private TextView messageView;
    private ImageView iconView;

    private View itemView;

    /**
     * The given layout is expected to hold text1, text2, text3 and img1; each bind only updates
     * these cached views.
     */
    public AccountItemView(View view) {
        itemView = view;
        titleView = view.findViewById(R.id.text1);
        subtitleView = view.findViewById(R.id.text2);
        messageView = view.findViewById(R.id.text3);
        iconView = view.findViewById(R.id.img1);
    }

    /**
     * Single-line mode; both title views are hidden because a reused row may still show them from
     * an earlier bind.
     */
    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
    }

    /**
     * Two-line mode; the message view is hidden so text left by showMessage on a reused row does
     * not appear beside the title.
     */
    private void showTitleAndSubtitle(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);

        messageView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);

        subtitleView.setVisibility(View.VISIBLE);
    }

    /**
     * entry and its account info are dereferenced without checks, so both must be non-null; the
     * fallback info may be null.
     */
    public void bind(AccountEntry entry) {
        AccountInfo info = entry.getAccountInfo();

        AccountInfo fallbackInfo = entry.getFallbackInfo();

        String name = null;
        if (info.profile != null && !TextUtils.isEmpty(info.profile.getFullName())) {
            name = info.profile.getFullName();
        }

        String id = null;

        // special code for facebook
        if (info.provider == AccountType.FACEBOOK) {
            // The fallback id takes priority when present; for example, fallback id "b" and
            // account id "a" show "b".
            if (fallbackInfo != null) {
                id = fallbackInfo.id;
            } else {
                id = info.id;
            }
        } else {
            id = info.id;
        }

        if (info.provider == AccountType.FACEBOOK) {
            iconView.setImageResource(R.drawable.ic_facebook_primary_dark_24dp);
        } else if (info.provider == AccountType.GOOGLE) {
            iconView.setImageResource(R.drawable.ic_google_plus_circle_primary_dark_24dp);
        } else if (info.provider == AccountType.EMAIL) {
            iconView.setImageResource(R.drawable.ic_email_primary_dark_24dp);
        } else {
            // Unknown providers still get an image, so a reused row never keeps the previous icon;
            // DebugLog.fail is called afterwards for the unexpected provider.
            iconView.setImageResource(R.drawable.ic_email_primary_dark_24dp);
            DebugLog.fail();
        }

        // A null or empty name falls back to showing only the id, in the message view.
        if (!TextUtils.isEmpty(name)) {
            showTitleAndSubtitle(name, id);
        } else {
            showMessage(id);
        }
    }

    public View getItemView() {
        return itemView;
    }
}
