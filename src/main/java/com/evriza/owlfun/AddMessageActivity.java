/*
 * Edits a text label received under Global.LABEL_STR and returns it to the caller with RESULT_OK.
 * Confirm returns the edited text; cancel and the back key return the text as received. All three
 * exits go through ClosePage.
 */
package com.evriza.owlfun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.evriza.owlfun.config.Global;
import com.rey.material.widget.EditText;

public class AddMessageActivity extends Activity implements View.OnClickListener {
    private Button btn_cancel, btn_confirm;
    private EditText editText;
    private String label_str = "";

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        Intent it = this.getIntent();
        Bundle extras = it.getExtras();
        // With an empty bundle, the label stays "".
        if (!extras.isEmpty()) {
            label_str = extras.getString(Global.LABEL_STR);
        }

        btn_cancel = (Button) findViewById(R.id.button_cancel);
        btn_confirm = (Button) findViewById(R.id.button_confirm);
        editText = (EditText)findViewById(R.id.edt_message) ;
        editText.setText(label_str);

        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                ClosePage();
                break;
            case R.id.button_confirm:
                // Only confirm copies the field into label_str; cancel keeps the value from the
                // intent.
                label_str = editText.getText().toString();
                ClosePage();
                break;

        }
    }

    /**
     * Back is consumed, so the caller receives RESULT_OK with the unchanged label rather than a
     * cancelled result; other keys return false as unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ClosePage();
                return true;
        }
        return false;
    }

    private void ClosePage() {
        // setResult hands this intent to whichever activity started this one for a result; the
        // ActivityPreview target is carried along with the data.
        Intent intent = new Intent(this,ActivityPreview.class);
        intent.putExtra(Global.LABEL_STR, label_str);
        setResult(RESULT_OK,intent);
        finish();
    }
}
