/*
 * Routes commands, photo selections and bus messages either to its own handlers or up to
 * parentListener. A command goes from dispatchCommand to Taxometer, then to onStepChanged and
 * handleBuiltinCommand, and reaches parentListener only if nothing before it returns true. Photo
 * selections take the same path through consumeSelection. Bus messages 13 and 37 open a
 * customizing activity for a screen id, and its result comes back through onActivityResult to
 * onCommand. The instance is retained across activity recreation, and its first onCreate announces
 * it to a DialogHost parent fragment or activity.
 */
package ru.calbeto.taxi.driver.connected;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import ru.calbeto.events.Callback;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.activity.ActivityBase;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing_ForStateView;
import ru.calbeto.taxi.driver.app.PhotoCallback;
import ru.calbeto.taxi.driver.app.order.Taxometer;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.ui.MenuEntry;
import ru.calbeto.taxi.driver.ui.PanelView;
import ru.calbeto.taxi.driver.ui.Screen;

/**
 * Subclasses change behaviour through the hooks onCommand, consumeSelection, handleBuiltinCommand
 * and setupFragment, because onStepChanged and onPhotosSelected are final.
 */
public abstract class TariffBaseFragment extends Fragment implements Callback, PhotoCallback
{
    public SharedPreferences preferences;
    /**
     * Set by the constructor and cleared by the first onCreate, so onPageCreated is sent at most
     * once per instance.
     */
    protected boolean firstAttach = false;
    /**
     * The same code starts the customizing activities and picks their replies out in
     * onActivityResult; replies with any other code go to the superclass.
     */
    int requestCode = 1;
    /**
     * While true, onStart skips refreshView.
     */
    boolean detaching = false;
    /**
     * True between onPause and onResume.
     */
    protected boolean paused = false;
    /**
     * Set by onChanged and never cleared in this class.
     */
    protected boolean hasChanges = false;

    /**
     * Gets whatever this fragment does not consume; while it is null, those calls are dropped.
     */
    protected PhotoCallback parentListener;

	public TariffBaseFragment() 
	{
        firstAttach = true;

		setupFragment();
	}


    /**
     * With no activity the request is reposted as bus message 13 with the looked-up Screen, so
     * another handler can open it. Otherwise the busy indicator is shown until onActivityResult
     * dismisses it.
     */
    private void openCustomizing(long id)
    {
        FragmentActivity activity = getActivity();

        if (activity == null)
        {
            MessageBus.post(new BusMessage(13, ServiceAccessor.getInstance().findScreen(id)));
            return;
        }

        showBusy();


        if(activity != null)
        {
            Intent intent = new Intent(getActivity(), ActivityCustomizing.class);
            intent.putExtra("id_view", id);
            startActivityForResult(intent, requestCode);
        }

    }

    /**
     * Same as openCustomizing, but reposts as message 37 and uses the state-view activity on API
     * 11 (Honeycomb) and above.
     */
    private void openCustomizingForState(long id)
    {
        FragmentActivity activity = getActivity();

        if (activity == null)
        {
            MessageBus.post(new BusMessage(37, ServiceAccessor.getInstance().findScreen(id)));
            return;
        }

        showBusy();


        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            intent = new Intent(activity, ActivityCustomizing_ForStateView.class);
        }
        else
        {
            intent = new Intent(activity, ActivityCustomizing.class);
        }

        intent.putExtra("id_view", id);
        startActivityForResult(intent, requestCode);
    }


    @Override
    public void onChanged()
    {
        hasChanges = true;
    }

    /**
     * suspendBusy runs first for every result, so the indicator from showBusy is dismissed even
     * for foreign request codes. Only RESULT_OK replies with is_select_result false reach
     * onCommand, with command_id and operation_id defaulting to 0, and data must be non-null for
     * them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        suspendBusy();

        if (requestCode == this.requestCode)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                final String[] command = data.getStringArrayExtra("selected_items");
                final int cmd = data.getIntExtra("command_id", 0);
                final int operationId = data.getIntExtra("operation_id", 0);

                boolean isSelectResult = data.getBooleanExtra("is_select_result", false);
                if (!isSelectResult)
                {
                    onCommand(cmd, operationId);
                }
            }
         }
         else
         {
             super.onActivityResult(requestCode, resultCode, data);
         }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // чтобы получить preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // The parent fragment takes priority over the activity. If neither is a DialogHost, no
        // notification is sent and, since firstAttach is already cleared, none is retried.
        if (firstAttach)
        {
            firstAttach = false;

            Object listener;
            if (getParentFragment() != null && getParentFragment() instanceof DialogHost)
                listener = getParentFragment();
            else if (getActivity() instanceof DialogHost)
                listener = getActivity();
            else
            	return;

            ((DialogHost)listener).onPageCreated(this);
        }
    }

    public void setViewVisibility(View view, int visibility)
    {
        if(view != null)
            view.setVisibility(visibility);
    }

    /**
     * Logs only in debug builds; a null cell is logged with "null" for both id and name.
     */
    public void logCommand(MenuEntry cell)
    {
        if (AppConfig.isDebug())
        {
            Logger.debug("Отрабатываем команду с id = " + (cell==null ? "null" : cell.id) + " name = " + (cell==null ? "null" : cell.title));
        }
    }

    /**
     * Goes through onPhotosSelected, so the subclass's consumeSelection gets the first chance.
     */
    public void dispatchSelection(String[] selection, int action, int param)
    {
        onPhotosSelected(selection, action, param);
    }

    /**
     * Rejections are not offered to the subclass; they go straight to parentListener.
     */
    @Override
    public void onPhotosRejected(String[] selection, int action, int param)
    {
        if (parentListener != null)
            parentListener.onPhotosRejected(selection, action, param);
    }

	
    /**
     * Called from the constructor; the default keeps the instance across activity recreation, so
     * fields such as hasChanges survive it.
     */
    protected void setupFragment()
    {
        setRetainInstance(true);
    }

    /**
     * Each of the three busy helpers does nothing unless the activity is an ActivityBase. hideBusy
     * switches to the no-timeout waiting state rather than dismissing it.
     */
    protected void showBusy()
    {
      if(getActivity() instanceof ActivityBase)
      {
    	  ((ActivityBase)getActivity()).showWaitingForResponse();
      }
    }

    protected void hideBusy()
    {
      if(getActivity() instanceof ActivityBase)
      {
    	  ((ActivityBase)getActivity()).showWaitingWithoutTimeout();
      }
    }

    protected void suspendBusy()
    {
    	if(getActivity() instanceof ActivityBase)
	    {
	  	  ((ActivityBase)getActivity()).dismissWaiting();
	    }
    }

    public void refreshView()
    {
        View view = getView();
        if (view != null)
            view.requestLayout();
    }

    /**
     * If Taxometer reports the action as handled, the command stops there.
     */
    public void dispatchCommand(int command, int position)
    {
        if (Taxometer.getInstance().onAction(command))
            return;

        onStepChanged(command, position);
    }

    @Override
    public final void onStepChanged(int command, int position)
    {
        // A built-in handler that returns true stops the command before parentListener sees it.
        if (handleBuiltinCommand(command, position))
            return;

        if (parentListener != null)
            parentListener.onStepChanged(command, position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Receives the command_id and operation_id of a successful customizing result; the default
     * ignores them.
     */
    protected void onCommand(int command, int operationId)
    {
    }

    @Override
    public final void onPhotosSelected(String[] selection, int action, int param)
    {
        if (consumeSelection(selection, action, param))
            return;

        if (parentListener != null)
            parentListener.onPhotosSelected(selection, action, param);
    }

    protected boolean consumeSelection(String[] selection, int action, int param)
    {
        return false;
    }

    @Override
    public void onStart()
    {
        // The layout is refreshed before the fragment becomes visible.
        if (!detaching)
            refreshView();


        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause()
    {
        paused = true;
        super.onPause();
    }



    /**
     * Handles a message from the event bus
     * @param msg - message to handle
     * @return true if the message was handled here
     */
    public boolean handleEvent(BusMessage msg)
    {
        // Code 22 refreshes the view but still returns false, so other handlers also see it. Codes
        // 37 and 13 are consumed, and for them the payload must be a Screen.
        switch (msg.code)
        {
            case 22:
                refreshView();
                break;
            case 37:
                openCustomizingForState(((Screen)msg.payload).getId());
                return true;
            case 13:
                openCustomizing(((Screen)msg.payload).getId());
                return true;
        }
        return false;
    }


    protected boolean handleBuiltinCommand(int command, int position)
    {
        // Command 37 opens a non-cancelable panel of standard messages, built from the two table
        // ids and the table hashes held by ServerConfig.
        if (command == 37)
        {
            PanelView pv = new PanelView(getString(R.string.standart_messages), new StandardMessagesCallback(this),
                    (short)84, ServerConfig.getInstance().messagesTableHash, (short)85, ServerConfig.getInstance().messagesCancelTableHash);
            pv.cancelable = false;
            ServiceAccessor.getInstance().showPanel(pv);
            return true;
        }
        return false;
    }
}
