/*
 * Shows a two-button alert whose title, button labels and click actions all come from a
 * DualButtonPanel held in the base screen's list state. onCreateView inflates the layout and hands
 * it to bindViews, which fills the text and attaches one listener per button before calling the
 * base class. runCommand offers the same two actions by index, so a chosen command and a tap on
 * the matching button run the same panel listener.
 */
package ru.calbeto.taxi.driver.connected;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.calbeto.messages.AppContext;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.ui.ContentHost;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.DualButtonPanel;
import ru.calbeto.taxi.driver.media.Logger;

public class AlertFragment extends CommandListScreen {

    DualButtonPanel order;
    View rootView;//alert
    TextView firstButton;
    TextView secondButton;

    public AlertFragment(CustomizableContentPanel screen, AppContext context, ContentHost contentHost) {
        super(screen, context, null, contentHost);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("FragmentAlert: onCreateView()");

        rootView = inflater.inflate(R.layout.alert, container, false);
        bindViews(rootView);

        return rootView;
    }

    @Override
    protected void bindViews(View rootView) {

        firstButton = (TextView) rootView.findViewById(R.id.ca_b_first_command);
        secondButton = (TextView) rootView.findViewById(R.id.ca_b_second_command);

        // The cast throws ClassCastException unless the list state given to this screen is a
        // DualButtonPanel, and every later read of order depends on it.
        order = (DualButtonPanel) listState;

        TextView textView = (TextView) rootView.findViewById(R.id.ca_v_content_text);
        textView.setText(order.title);

        firstButton.setText(order.leftText);
        firstButton.setOnClickListener(new FirstButtonClickListener(this));

        secondButton.setText(order.rightText);
        secondButton.setOnClickListener(new SecondButtonClickListener(this));

        buttonBar = (LinearLayout) rootView.findViewById(R.id.ca_ll_buttons);

        super.bindViews(rootView);
    }


    @Override
    protected View findButtonOne(View rootView) {
        return rootView.findViewById(R.id.ca_b_first_command);
    }

    @Override
    protected View findButtonTwo(View rootView) {
        return rootView.findViewById(R.id.ca_b_second_command);
    }

    @Override
    protected void runCommand(int choice) {

       // Index 0 picks the left action and any other value, such as 1 or 5, picks the right one.
       // The listener gets a null view, so panel listeners must not use their argument.
       View.OnClickListener listener = (choice == 0)?order.leftListener:order.rightListener;
       listener.onClick(null);
    }
}
