/*
 * Composes a message to the server from ready-made phrases: tapping a phrase inserts it into the
 * text field, and the send command passes the typed text to ServiceAccessor. onCreateView builds a
 * CustomizingListAdapter over listState's items and attaches MessageItemClickListener. handleEvent
 * keeps that adapter in step with bus events that carry this list's id. onDetach closes and drops
 * the adapter, which is why the event handlers check it for null. Commands other than send go to
 * the base class.
 */
package ru.calbeto.taxi.driver.connected;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import ru.calbeto.messages.AppContext;
import ru.calbeto.common.observer.ItemAddedData;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.taxi.driver.app.PhotoCallback;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.ui.ContentHost;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.PanelView;
import ru.calbeto.taxi.driver.ui.adapters.CustomizingListAdapter;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;

public class StandardMessagesFragment extends CommandListScreen
{

    EditText messageInput;
    CustomizingListAdapter messageAdapter;

    @Override
    protected void bindViews(View rootView) {
        buttonBar = (LinearLayout) rootView.findViewById(R.id.id_sm_bottom_buttons);
        super.bindViews(rootView);
    }

    @Override
    protected View findButtonOne(View root) {
        return root.findViewById(R.id.id_sm_btn_cancel);
    }

    public StandardMessagesFragment(PanelView parent,AppContext ctx,
                                    PhotoCallback callback, ContentHost contentHost)
    {
        super(parent, ctx, callback, contentHost);
        this.setup(parent, callback,contentHost);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup group, Bundle state)
    {
        Logger.debug("FragmentStandartMessages: onCreateView()");
        // Without a listState there is nothing to list, so no view is built.
        if (listState == null) return null;
    
        View rootView = inflator.inflate(R.layout.standart_messages, null);
        ListView messageList = (ListView)rootView.findViewById(R.id.id_sm_list);
        messageInput = (EditText)rootView.findViewById(R.id.id_sm_message);

        // items is reloaded from listState before the adapter is built over it.
        items = listState.getItems();

        messageAdapter = new CustomizingListAdapter(this.getActivity(),
        		this, null, this, R.layout.list_item_order,
    				R.id.text_img, R.id.text_field, R.id.text_tag, R.layout.list_item_check,
    				R.id.lich_text_field, R.id.lich_check_field,
    				this.items, listState.getId(), listState.getFlags());

        messageList.setAdapter(messageAdapter);
        // The listener writes into messageInput, which is assigned above.
        messageList.setOnItemClickListener(new MessageItemClickListener(this));

        // bindViews runs last, after messageInput and the adapter exist.
        this.bindViews(rootView);

        return rootView;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        Logger.debug("FragmentStandartMessages: onCreate()");
        super.onCreate(bundle);
    }
    
    @Override
    public boolean handleEvent(BusMessage event)
    {
        ItemAddedData message;
        // Each case acts only when the event names this screen's list id; any other event goes on
        // to super.handleEvent.
        switch (event.code)
        {
            // The list's items were replaced, so the adapter is given the new item vector before
            // the refresh.
            case 17:
                {
                    // event.payload must be a Long here; the cast throws for any other type.
                    if (this.listState != null && this.listState.getId() == ((Long) event.payload).longValue())
                    {
                        // messageAdapter is null after onDetach has run.
                        if (this.messageAdapter != null)
                            messageAdapter.setItems(this.listState.getItems());
                        this.listState.notifyChanged();
                        this.reloadAndRefresh();
                        return true;
                    }
                    break;
                }
            // Items changed in place, so the adapter is only told to redraw.
            case 28:
            	{
                    if (this.listState != null && this.listState.getId() == ((Long) event.payload).longValue())
                    {
                        if (this.messageAdapter != null)
                            this.messageAdapter.notifyDataSetChanged();
                    	this.reloadAndRefresh();
                        return true;
                    }
            	}
                break;

            // One item was added; the payload is an ItemAddedData whose ownerId names the list.
            case 30:
            	{
            		message = (ItemAddedData) event.payload;
                    if ((this.listState != null) && (this.listState.getId() == message.ownerId))
                    {
                        if (this.messageAdapter != null)
                        {
                            // The new row's key is the list size plus one, taken before the add;
                            // for example, 4 items give the key "5".
                            ListItem li = new ListItem("" + (this.listState.getItems().size() + 1), message.text);
                            this.messageAdapter.add(li);
                        }
                        this.listState.notifyChanged();
                        if (this.messageAdapter != null)
                            this.messageAdapter.notifyDataSetChanged();
                        reloadAndRefresh();
                        return true;
                    }
            	}
                break;
        }
        return super.handleEvent(event);
    }

    @Override
    protected void onListChanged() {
        // messageAdapter is not checked for null, so this relies on the list changing only while
        // the adapter exists, between onCreateView and onDetach.
        this.messageAdapter.clearCache();
        super.onListChanged();
    }

    @Override
    public void onDestroy()
    {
        Logger.debug("FragmentStandartMessages: onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        if (this.messageAdapter != null)
        {
            // The adapter is closed before super.onDetach and then set to null, so later bus
            // events skip it.
            this.messageAdapter.close();
            this.messageAdapter = null;
        }
        super.onDetach();
    }

    @Override
    protected View findButtonTwo(View root) {
        return root.findViewById(R.id.id_sm_btn_send);
    }

    @Override
    protected boolean handleBuiltinCommand(int id, int click_id) {
        switch (id)
        {
            // Text that TextFormat.isEmptyString rejects shows a dialog and returns true;
            // otherwise the text is sent and the method returns false.
            case 37: //Отправить сообщение
                String text = messageInput.getText().toString();
                if (TextFormat.isEmptyString(text))
                {
                    this.navigator.showMessageDialog("Текст сообщения отсутствует");
                    return true;
                }
                ServiceAccessor.getInstance().sendServerMessage(text);
                return false;
        }
        // Command ids other than 37 are left to the base class.
        return super.handleBuiltinCommand(id, click_id);
    }
};
