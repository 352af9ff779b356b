/*
 * Lets a subclass fragment react when the attempt to add a sticker pack comes back. A result with
 * request code 200 that is canceled and carries no Intent shows a dialog saying the pack was not
 * added. That dialog can send the user to the Play Store page that matches the WhatsApp variants
 * installed. Subclasses must supply showStickerPackList.
 */
package com.dradanor.WAStickerapps.ClassAbstract;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.WhitelistCheck;

public abstract class AddStickerPackFragment extends Fragment {

  /**
   * Abstract hook that each subclass must implement; nothing in this class calls it.
   */
  public abstract void showStickerPackList();

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Context context = getContext();
    FragmentManager fragmentManager = getFragmentManager();
    // Both must be non-null, which holds only while the fragment is attached; otherwise the result
    // is dropped without any effect.
    if (context != null && fragmentManager != null) {
      // 200: request code used when adding a pack to WhatsApp
      if (requestCode == 200) {
        if (resultCode == Activity.RESULT_CANCELED) {
          // When data is present, the validation_error extra is read and nothing is shown. Only a
          // null Intent leads to the not-added dialog.
          if (data != null) {
            data.getStringExtra("validation_error");
          } else {
            new StickerPackNotAddedMessageFragment().show(fragmentManager, "sticker_pack_not_added");
          }
        }
      }

    }
  }

  public static final class StickerPackNotAddedMessageFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // The positive button only closes the dialog. The neutral button goes to the Play Store
      // through launchWhatsAppPlayStorePage.
      return new AlertDialog.Builder(getActivity())
              .setMessage(R.string.add_pack_fail_prompt_update_whatsapp)
              .setCancelable(true)
              .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> dismiss())
              .setNeutralButton(R.string.add_pack_fail_prompt_update_play_link, (dialog, which) -> launchWhatsAppPlayStorePage())
              .create();
    }

    private void launchWhatsAppPlayStorePage() {
      if ( getActivity() != null) {
        PackageManager pm = getActivity().getPackageManager();
        boolean consumerWhatsAppInstalled = WhitelistCheck.isPackageInstalled(WhitelistCheck.CONSUMER_WHATSAPP_PACKAGE_NAME, pm);
        boolean smbWhatsAppInstalled = WhitelistCheck.isPackageInstalled(WhitelistCheck.SMB_WHATSAPP_PACKAGE_NAME, pm);

        // If both variants are installed, the developer page listing both is opened. If exactly
        // one is installed, that app's details page is opened. If neither is installed, nothing is
        // launched.
        if (consumerWhatsAppInstalled && smbWhatsAppInstalled) {
          launchPlayStoreWithUri("https://play.google.com/store/apps/developer?id=WhatsApp+Inc.");
        } else {
          if (consumerWhatsAppInstalled) {
            launchPlayStoreWithUri("http://play.google.com/store/apps/details?id=" + WhitelistCheck.CONSUMER_WHATSAPP_PACKAGE_NAME);
          } else if (smbWhatsAppInstalled) {
            launchPlayStoreWithUri("http://play.google.com/store/apps/details?id=" + WhitelistCheck.SMB_WHATSAPP_PACKAGE_NAME);
          }
        }
      }
    }

    private void launchPlayStoreWithUri(String uri) {
      Intent marketIntent = new Intent(Intent.ACTION_VIEW);
      marketIntent.setData(Uri.parse(uri));
      // Pinning the package means only the Play Store app can handle the URI. If that app is
      // absent, startActivity throws ActivityNotFoundException and a toast is shown instead of
      // falling back to a browser.
      marketIntent.setPackage("com.android.vending");
      try {
        startActivity(marketIntent);
      } catch (ActivityNotFoundException e) {
        Toast.makeText(getActivity(), R.string.cannot_find_play_store, Toast.LENGTH_LONG).show();
      }
    }

  }
}
