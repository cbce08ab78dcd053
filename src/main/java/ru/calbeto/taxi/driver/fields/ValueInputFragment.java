/*
 * A registration step that edits one text value described by a FieldConfig, which setConfig must
 * supply before onCreateView runs. The view shows the optional prefix beside the field, picks a
 * numeric or phone keyboard, and strips the prefix from the stored value. For masked Int or Phone
 * fields it attaches FormattingTextWatcher, which keeps rawValue and formattedValue in step with
 * the text. ValueCancelListener and ValueReadyListener handle the buttons.
 */
package ru.calbeto.taxi.driver.fields;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.TextFormat;

public class ValueInputFragment extends RegisterStepFragment
{
    /**
     * rawValue is the unmasked value passed on confirmation, and formattedValue is the text the
     * mask watcher last wrote. Both start empty.
     */
    String rawValue = "";
    String formattedValue = "";

    TextView prefixText;
    View prefixContainer;

    EditText valueEdit;
    FieldConfig config;

    View readyButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View content = inflater.inflate(R.layout.frame__self_register__value_with_caption_v2, container, false);
        bindButtons(content, config);

        TextView textView;
        valueEdit = (EditText) content.findViewById(R.id.etValue);

        prefixContainer = content.findViewById(R.id.prefix);
        prefixText = (TextView) content.findViewById(R.id.tvPrefix);

        if (TextFormat.isEmptyText(config.prefix))
        {
            prefixContainer.setVisibility(View.GONE);
            prefixText.setText("");
        } else {
            prefixContainer.setVisibility(View.VISIBLE);
            prefixText.setText(config.prefix);
        }

        // Types other than Int and Phone keep the input type set by the layout.
        switch (config.type)
        {
        case Int:
            valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            break;
        case Phone:
            valueEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            break;
        }
        valueEdit.setHint(config.hint);

        valueEdit.addTextChangedListener(new ReadyButtonWatcher(this));

        String value = config.value;

        // remove prefix
        if ((!TextFormat.isEmptyText(config.prefix))
            && (!TextFormat.isEmptyText(value))
            && (value.startsWith(config.prefix)))
        {
            // For example, prefix "+7" and stored value "+7123" leave "123" in the field, since
            // the prefix is already shown separately.
            value = value.substring(config.prefix.length());
        }

        if ((!TextFormat.isEmptyText(config.mask))
            && (config.type == FieldType.Int || config.type == FieldType.Phone))
        {
            // The watcher is attached before setText, so the initial value is masked and rawValue
            // is filled right away.
            valueEdit.addTextChangedListener(new FormattingTextWatcher(this));
        }

        valueEdit.setText(value);

        textView = (TextView) content.findViewById(R.id.tvCaption);
        textView.setText(config.caption);

        View button = content.findViewById(R.id.btnCancel);
        button.setOnClickListener(new ValueCancelListener(this));

        readyButton = content.findViewById(R.id.btnReady);
        readyButton.setOnClickListener(new ValueReadyListener(this));

        return content;
    }

    public void setConfig(FieldConfig config)
    {
        this.config = config;
    }

    @Override
    public void onResume()
    {
        // Focus moves to the field on every resume, not only the first.
        if (valueEdit != null) valueEdit.requestFocus();
        super.onResume();
    }

}
