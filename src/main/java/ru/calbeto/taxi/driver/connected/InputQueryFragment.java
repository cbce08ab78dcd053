/*
 * Lists a ValidatedItem's fields for editing. On command 50 it checks required fields and sends
 * the collected values to the service. onCreateView inflates the layout and calls bindViews, which
 * sets the button bar and builds an InputItemsAdapter over query.getFields() before the superclass
 * binds its buttons. Taps on list rows go to ParamItemClickListener, which opens choice dialogs.
 * query is assigned in setup, which the constructor calls, so it exists before any view is built.
 */
package ru.calbeto.taxi.driver.connected;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.messages.AppContext;
import ru.calbeto.packet.PacketCodec;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.app.PhotoCallback;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.tablecache.StringResources;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.ui.ContentHost;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.FieldEntry;
import ru.calbeto.taxi.driver.ui.MenuEntry;
import ru.calbeto.taxi.driver.ui.ValidatedItem;
import ru.calbeto.taxi.driver.media.DriverState;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;

public class InputQueryFragment extends CommandListScreen {
    View rootView;
    /**
     * Read by showFields; a value of 0 skips building the list entirely.
     */
    int listId = R.id.id_iq_list;

    /**
     * This is the ui panel passed to setup, cast to ValidatedItem; a panel of any other type makes
     * setup throw ClassCastException.
     */
    ValidatedItem query;
    InputItemsAdapter inputAdapter;
    DriverState queryHelper;

    public InputQueryFragment(CustomizableContentPanel ui, AppContext state, PhotoCallback photoCallback, ContentHost host) {
        super(ui, state, photoCallback, host);
        // Built through this constructor, queryHelper stays null.
        setup(ui, null, photoCallback, host);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("FragmentInputQuery: onCreateView()");

        rootView = inflater.inflate(R.layout.input_query, container, false);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void logCommand(MenuEntry command) {
        // The button bar is marked selected only for command 50, and only once bindViews has found
        // it.
        if (command.id == 50 && buttonBar != null) {
            buttonBar.setSelected(true);
        }

        if (command.id == 50) {
            // The query is made read-only before validation. It stays read-only even when a
            // missing required field makes the method return early.
            query.setReadOnly(command.id == 50);
            // Values are collected and sent only when isShowTotal is true; otherwise the command
            // goes straight to the superclass.
            if (query.isShowTotal()) {
                Vector values = new Vector();

                Enumeration items = query.getFields().elements();
                while (items.hasMoreElements()) {
                    FieldEntry entry = (FieldEntry) items.nextElement();

                    // Group (6) and delimiter (5) entries carry no value, so they are skipped
                    // before the required-field check.
                    if (entry.getType() == 6 || entry.getType() == 5) {
                        continue;
                    }

                    // A title ending with "*" marks a required field
                    if (entry.getTitle().endsWith("*") && TextFormat.isEmptyString(entry.getDisplayValue(getActivity()))) {
                        // Returning here skips both the send and super.logCommand, so the
                        // superclass never sees this command.
                        navigator.showMessageDialog(StringResources.get(getActivity(), (short) 313) + ": " + entry.getTitle());
                        return;
                    }

                    // Fields whose getBytes is null are left out. Every other field adds two
                    // elements in order: its bytes, then its display text encoded as string field
                    // 100. So values always holds pairs.
                    byte[] binary = entry.getBytes();

                    if (binary != null) {
                        values.addElement(binary);
                        values.addElement(PacketCodec.encodeStringField(100, entry.getDisplayValue(getActivity())));
                    }
                }

                // The two branches differ only in the last argument to sendMessage, which comes
                // from query.selectable.
                if (query.selectable) {
                    ServiceAccessor.getInstance().sendMessage(query.code, values, true);
                }
                else {
                    ServiceAccessor.getInstance().sendMessage(query.code, values, false);
                }
            }
        }

        // The superclass runs only after any send, and only if validation did not return early.
        super.logCommand(command);
    }

    public void setup(CustomizableContentPanel ui, DriverState queryHelper, PhotoCallback photoCallback, ContentHost host) {
        super.setup(ui, photoCallback, host);

        query = (ValidatedItem) ui;
        this.queryHelper = queryHelper;
    }

    /**
     * A new adapter is built on each call over the current field vector. Any exception is logged
     * and shown instead of being thrown.
     */
    void showFields() {
        try {
            if (AppConfig.isDebug()) {
                Logger.debug("Ценообразование по заказу: обновляем содержимое окна");
            }

            if (listId != 0) {
                // rootView must already be inflated; onCreateView assigns it before calling
                // bindViews.
                ListView list = (ListView) rootView.findViewById(listId);

                if (list != null) {
                    inputAdapter = new InputItemsAdapter(this, getActivity(), query.getFields());
                    list.setAdapter(inputAdapter);

                    list.setOnItemClickListener(new ParamItemClickListener(InputQueryFragment.this));
                }
            }
        }
        catch (Exception e) {
            ErrorLogger.show("Ошибка при показе ценообразования", e);
        }
    }

    @Override
    protected void bindViews(View rootView) {
        // buttonBar is set before the list is built and before super.bindViews, so logCommand can
        // mark it from then on.
        this.buttonBar = (LinearLayout) rootView.findViewById(R.id.id_iq_bottom_buttons);
        showFields();
        super.bindViews(rootView);
    }

    @Override
    protected View findButtonOne(View rootView) {
        // Each screen layout has its own button ids, so this fragment supplies the ids from
        // input_query.
        return rootView.findViewById(R.id.iq_b_first_command);
    }

    @Override
    protected View findButtonTwo(View rootView) {
        return rootView.findViewById(R.id.iq_b_second_command);
    }
}
