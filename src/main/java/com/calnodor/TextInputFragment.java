/*
 * Shows a dialog with a text field and a paste button, and passes the entered text to a registered
 * listener when OK is pressed. onCreateView inflates the layout and opens the soft keyboard.
 * onViewCreated then wires up three handlers: the OK button, a watcher that toggles the paste
 * button's visibility, and a paste handler that appends plain clipboard text. If no listener has
 * been set through setTextConfirmedListener, OK only closes the dialog.
 */
package com.calnodor;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lovelyring.photoframes.R;

public class TextInputFragment extends DialogFragment {

  private EditText editText;
  private Button pasteButton;
  private OnTextConfirmedListener textListener;

  // Creates the dialog content
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View dialogView = inflater.inflate(R.layout.addtext, container);
    // Initialize views

    editText=(EditText) dialogView.findViewById(R.id.txt_yourName);
    pasteButton=(Button) dialogView.findViewById(R.id.paste);

    editText.requestFocus();

    // Requesting a visible soft-input state makes the keyboard appear with the field that was
    // focused on the line above.
    final Window window = getDialog().getWindow();
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    return dialogView;
  }

  // Wires up the buttons once the view exists
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Button okButton = (Button) view.findViewById(R.id.okk);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The text is read after dismiss(); the EditText is still held in a field, so its content
        // remains available.
        dismiss(); // Dismiss the dialog
        if (textListener != null) {
          textListener.onTextConfirmed(editText.getText().toString());
        }
      }
    });
    // Hide the paste button while text is being entered
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,int after) {
      }
      @Override
      public void onTextChanged(CharSequence s, int start, int before,int count) {
        // count is the number of characters this change inserted. Typing or pasting hides the
        // button. A pure deletion (count 0) shows it again, whatever text remains.
        if(count>0) {
          pasteButton.setVisibility(View.GONE);
        }else {
          pasteButton.setVisibility(View.VISIBLE);
        }
      }
      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    // Handle Paste Button Clicked
    pasteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        // Both failure branches show the same toast: either there is no clip at all, or the clip's
        // description has no text/plain type.
        if (!clipboard.hasPrimaryClip()) {

          Toast.makeText(getActivity(), "please copy " +
              "text",Toast.LENGTH_SHORT).show();

        }else if(!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

          Toast.makeText(getActivity(), "please copy text",
              Toast.LENGTH_SHORT).show();

        }else {
          // First clip item holds the copied text
          ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);

          // Example: a field holding "Hi " and a clip holding "there" becomes "Hi there". Because
          // setText fires the watcher above, the paste button is hidden unless the combined text
          // is empty.
          String currentText = editText.getText().toString();
          // getText can be null for clips holding only a URI or intent; coerceToText gives their
          // text form instead.
          String pasteData=item.coerceToText(getActivity()).toString();

          // Appends the pasted text to the current input
          editText.setText(currentText+pasteData);

        }
      }
    });
  }

  /**
   * Only one listener is kept; a later call replaces the earlier one.
   */
  public void setTextConfirmedListener(OnTextConfirmedListener listener) {
    textListener = listener;
  }

  public interface OnTextConfirmedListener {
    void onTextConfirmed(String text);
  }
}
