/*
 * Shows the same customizing screen as a smaller floating window for a state view. It registers
 * and detaches its bus handler with the true flag, and filters some bus messages before the base
 * handler sees them. After creation it sizes the window from the R.string.orientation value.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.ui.Screen;

public class ActivityCustomizing_ForStateView extends ActivityCustomizing
{
    @Override
    protected void registerHandler()
    {
        ServiceAccessor.getInstance().registerListener(this.handler, true);
    }

    @Override
    protected void unregisterHandler()
    {
        ServiceAccessor.getInstance().detachListener(this.handler, true);
    }

    @Override
    protected void handleServiceMessage(BusMessage event)
    {
        // Codes 16, 37 and 38 may stop here, and everything else falls through to the base
        // handling; the instanceof checks let non-matching payloads pass without a cast.
        switch (event.code)
        {
            case 16:
                // A Long payload equal to this screen's id finishes the window directly, without
                // the base class's removeDialog call.
                if (event.payload instanceof Long && ((Long)event.payload).longValue() == this.viewId)
                {
                    this.setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                break;

            case 37:
                // A Screen payload with this window's own id is ignored.
                if (event.payload instanceof Screen && ((Screen)event.payload).getId() == this.viewId)
                {
                    return;
                }
                break;

            case 38:
                // Code 38 goes on only when its payload is this activity's own handler; messages
                // aimed at other handlers stop here.
                if (event.payload != this.handler)
                {
                    return;
                }
                break;

            default:
                break;
        }

        super.handleServiceMessage(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        if (window != null)
        {
            getString(R.string.orientation);
            int width = -1;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            // Portrait takes 95% of the display width and 85% of its height: a 1080×1920 display
            // gives 1026×1632. Otherwise the width is 75% (1920 gives 1440) and the height fills
            // the parent.
            if (getString(R.string.orientation).equalsIgnoreCase("port"))
            {
                width = (int)(getWindowManager().getDefaultDisplay().getWidth() * 0.95);
                height = (int)(getWindowManager().getDefaultDisplay().getHeight() * 0.85);
            }
            else
            {
                width = (int)(getWindowManager().getDefaultDisplay().getWidth() * 0.75);
            }
            window.setLayout(width, height);
        }
    }

    @Override
    protected void onStartHook()
    {
        super.onStartHook();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
