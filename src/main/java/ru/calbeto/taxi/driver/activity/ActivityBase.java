/*
 * Base screen for the driver app: it takes bus messages from a handler and, by numeric code, shows
 * dialogs and toasts, switches themes, shows or hides a waiting overlay and runs permission
 * prompts. handleMessage drops messages once the activity is destroyed or when they are addressed
 * to another class, then passes them to handleServiceMessage, which subclasses may extend. The
 * waiting overlay state (waitingDialog, waitingThread, keepDialogs) is shared by
 * showWaitingDialog, dismissWaiting and onDestroy. Permission requests arrive as code 59, go
 * through checkPermissions, and the system reply is checked in onRequestPermissionsResult before
 * it is forwarded to ServiceAccessor. onCreate must run first, since it creates prefs and handler.
 */
package ru.calbeto.taxi.driver.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import ru.calbeto.messages.AppContext;
import ru.calbeto.messages.observer.CommandMessage;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.observer.PermissionRequest;
import ru.calbeto.observer.PermissionResult;
import ru.calbeto.observer.ValueFormatter;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.app.PhotoCallback;
import ru.calbeto.taxi.driver.media.DialogUtils;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.ImageUtils;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.media.Templates;
import ru.calbeto.taxi.driver.response.ServerResponseListener;
import ru.calbeto.taxi.driver.response.TaskRequest;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.tablecache.StringResources;
import ru.calbeto.taxi.driver.ui.NotificationHistory;
import ru.calbeto.utils.photo.upload.PhotoResult;
import ru.calbeto.utils.photo.upload.PhotoSendListener;
import ru.calbeto.utils.geo.LatLon;
import ru.calbeto.utils.permissions.codes.RequestCodes;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

/**
 * Subclasses supply the layout and the title and subtitle strings, and can hook into
 * onAfterCreate, onStartHook, handleServiceMessage and handleKeyCommand.
 */
public abstract class ActivityBase extends AppCompatActivity implements AppContext, PhotoCallback, PhotoSendListener {

  /**
   * Static, so it is shared by every instance; when non-zero, onCreate uses it instead of the
   * theme_day preference.
   */
  protected static int themeOverride;
  /**
   * ID последнего запроса
   */
  long lastRequestId = 0L;
  /**
   * Флаг уничтожения окна
   */
  boolean destroyed = false;
  /**
   * Текущий стиль оформления
   */
  protected int themeResId = 0;
  /**
   * Запрет закрытия окна ожидания
   */
  boolean keepDialogs = false;

  /**
   * Created in onCreate as a MessageHandler bound to this activity; it stays null before that, so
   * showMessageOnUi must not be called earlier.
   */
  protected Handler handler;
  /**
   * Read when choosing a theme in onCreate and for message codes 6 and 7.
   */
  protected SharedPreferences prefs;

  /**
   * May be null, so updateTitle and the old-device colouring in onCreate both check it.
   */
  protected ActionBar actionBar;
  /**
   * Replaced each time updateTitle inflates a new title layout; setTitleText does nothing while it
   * is null.
   */
  protected TextView titleView;
  protected TextView subtitleView;
  /**
   * Hidden by codes 25 and 26 and shown by code 27; it stays null until updateTitle has run.
   */
  ImageView connectionLostIcon;

  /**
   * Last values passed to updateTitle, kept so that a repeated call with the same objects can skip
   * re-inflating the title.
   */
  String title;
  String subtitle;
  /**
   * The only dialog opened by showAlert (code 601), recoloured by toggleDecorBackground (602) and
   * cancelled by dismissAlert (603).
   */
  AlertDialog alertDialog;
  /**
   * Picks the colour for the next toggle: true gives white, false gives black.
   */
  boolean backgroundInverted;

  boolean pendingFlag = false;
  int pendingCount = 0;

  boolean extraFlag = false;
  int extraCount = 0;

  /**
   * Набор координат
   */
  LatLon[] mapPoints = { new LatLon(55.941572, 37.579219),
      new LatLon(55.941572, 37.579219),
      new LatLon(55.883725, 37.576472),
      new LatLon(55.853725, 37.576472),
      new LatLon(55.833725, 37.576472),
      new LatLon(55.781703, 37.612178),
      new LatLon(55.751508, 37.619044),
      new LatLon(55.712763, 37.606685),
      new LatLon(55.603294, 37.623164),
      new LatLon(55.548834, 37.613551)
  };

  /**
   * Auto-close timer for the waiting overlay; it is interrupted whenever the overlay is replaced
   * or dismissed and when the activity is destroyed.
   */
  Thread waitingThread;

  /**
   * Non-null while the overlay is on screen; showWaitingDialog returns early while it is set.
   */
  Dialog waitingDialog;

  /**
   * Flipped by the test menu item 7000 to choose between sending bus message 66 and bus message
   * 67.
   */
  boolean menuToggle = false;

  /**
   * Список групп отложенных запросов разрешений
   */
  HashMap pendingPermissionRequests = new HashMap<>();

  /**
   * Pairs a rationale dialog with the permissions that must all be granted before it goes away;
   * instances are stored in pendingPermissionRequests under their request code.
   */
  static class PendingPermissionDialog {

    AlertDialog dialog;
    String[] permissions;

    PendingPermissionDialog(AlertDialog dialog, String[] permissions) {
      this.dialog = dialog;
      this.permissions = permissions;
    }
  }

    /**
     * Cancels the current alert if there is one, and always resets the colour flag to true, so the
     * next toggle on a new alert gives white.
     */
    private void dismissAlert() {
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
        backgroundInverted = true;
    }

    /**
     * Worked example: the flag starts false, so the first code 602 gives black and flips it to
     * true, and the next gives white. After dismissAlert the first toggle gives white. The flag
     * flips even when no alert is open.
     */
    private void toggleDecorBackground() {
        if (alertDialog != null) {
            alertDialog.getWindow().getDecorView().setBackgroundColor(backgroundInverted ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black));
        }
        backgroundInverted = !backgroundInverted;
    }

    /**
     * Decides between three outcomes: everything is already granted (a result with null grants is
     * sent to the service at once), a plain system request, or an explanatory dialog shown first.
     * With non-empty dependantPermissions the dialog is kept until those permissions are granted.
     */
    private void checkPermissions(final int requestCode, final String[] permissions, final String rationale, final String[] dependantPermissions) {
        boolean requestPermissions = false;
        boolean showRationale = false;

        // ищем первое отсутствующее разрешение
        for (int i = 0; i < permissions.length; i++) {
            // requestPermissions becomes true at the first missing permission, but the loop only
            // stops once a rationale is needed, so later missing permissions are still checked for
            // a system rationale.
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions = true;
                // A non-empty rationale alone forces the explanatory dialog as soon as any
                // permission is missing; with an empty one, the dialog appears only if the system
                // asks for a rationale.
                if (!TextFormat.isEmptyText(rationale) || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    // требуется пояснение перед запросом
                    showRationale = true;
                    break;
                }
            }
        }

        if (requestPermissions) {
            if (showRationale) {
                try {
                    // Dependant mode needs at least one entry; the empty array sent by
                    // requestStoragePermissions counts as not dependant.
                    final boolean dependantMode = dependantPermissions != null && dependantPermissions.length > 0;
                    // выводим запрос в отдельном диалоговом окне
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(getString(R.string.empty));
                    builder.setMessage(rationale);
                    // OK hands the whole original permission list to the system request under the
                    // same code, so the reply comes back through onRequestPermissionsResult.
                    builder.setPositiveButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // вызываем стандартный запрос разрешений
                            ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
                        }
                    });
                    // In dependant mode there is no cancel button, and the dialog cannot be
                    // cancelled either, so the only way out is the system request.
                    if (!dependantMode) {
                        builder.setNegativeButton(getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // запрос разрешений был отменен - вызываем callback с нулевыми результатами
                                ServiceAccessor.getInstance().sendHandlerMessage(new PermissionResult(requestCode, permissions, null));
                            }
                        });
                    }
                    builder.setCancelable(false);

                    AlertDialog dialog = builder.create();
                    // в зависимом режиме окно запоминается до получения нужных разрешений
                    if (dependantMode) {
                        // The key is autoboxed to Integer, matching the Integer.valueOf lookup in
                        // onRequestPermissionsResult.
                        pendingPermissionRequests.put(requestCode, new PendingPermissionDialog(dialog, dependantPermissions));
                    }
                    dialog.show();
                } catch (Exception e1) {
                    // Failures while building or showing the dialog are only logged, so the caller
                    // gets no PermissionResult in that case.
                    ErrorLogger.log("Ошибка при показе запроса (checkPermission)", e1);
                }
            } else {
                // запрашиваем стандартным способом
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        } else {
            // все разрешения уже есть, переход к продолжению работы
            ServiceAccessor.getInstance().sendHandlerMessage(new PermissionResult(requestCode, permissions, null));
        }
    }

  /**
   * Entry point for messages delivered through the handler. Only BusMessage objects are handled;
   * any exception is logged and shown in an error dialog instead of being thrown.
   */
  void handleMessage(Message msg) {
    try {
      // The check comes first, so no dialog is built for a window that onDestroy has already
      // marked.
      if (destroyed) {
        // не реагируем на сообщения после уничтожения Activity
        return;
      }
      // The sender must be null or a class whose name equals this runtime class name, ignoring
      // case; messages for other screens are dropped.
      if (msg != null && msg.obj instanceof BusMessage) {
        BusMessage mo = (BusMessage) msg.obj;

        Logger.info("Recived HandlerMessageObject: " + ValueFormatter.toLabel(mo.code) + " " + mo.payload);

        // обрабатываем сообщение без отправителя или адресованное этому окну
        if (mo.sender == null || mo.sender.getName().equalsIgnoreCase(this.getClass().getName())) {
          handleServiceMessage(mo);
        }
      }

    } catch (Exception e) {
      Logger.log(e);
      showErrorDialog("Base: Ошибка при обработке сообщения: " + e.getMessage());
    }
  }

  /**
   * Keeps at most one alert: any earlier one is cancelled before a new one is built. An empty
   * comment is replaced by string resource 187.
   */
  private void showAlert(String comment) {
    if (alertDialog != null) {
      dismissAlert();
    }
    // The old alert is still dismissed here, but no new one is created once the activity is
    // destroyed.
    if (destroyed) {
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    comment = (TextFormat.isEmptyString(comment) ? StringResources.get(this, (short) 187) : comment);
    builder.setTitle(comment);
    builder.setCancelable(true);
    builder.setOnCancelListener(new DialogCancelListener(this));
    alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * Used inside anonymous listeners, where this would refer to the listener instead of the
   * activity.
   */
  Activity getActivity() {
    return this;
  }

  protected void setViewVisibility(View view, int viewVisibility) {
    if (view != null) view.setVisibility(viewVisibility);
  }

  /**
   * Shows the message in the shared dialog_message_content layout, titled with string resource
   * 187; the OK handler is empty because the button already closes the dialog.
   */
  @Override
  public void showMessageDialog(String message) {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setIcon(android.R.drawable.ic_dialog_alert);
    builder.setTitle(StringResources.get(this, (short) 187));

    LayoutInflater inflater = getLayoutInflater();
    View view = inflater.inflate(R.layout.dialog_message_content, null);
    TextView tv = ((TextView) view.findViewById(R.id.id_dm_text));
    tv.setText(message);

    builder.setView(view);
    builder.setCancelable(true);
    builder.setPositiveButton(getText(R.string.command_ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
    // Styling is applied after show(), once the dialog window exists.
    DialogUtils.applyDialogStyle(this, dialog, true);
  }

  /**
   * Compares with == rather than equals, so two equal strings held in different objects still
   * rebuild the title, while two nulls count as unchanged. Every rebuild inflates a new title
   * layout and points titleView, subtitleView and connectionLostIcon at its views.
   */
  protected void updateTitle(String title, String subtitle) {
    if (this.title == title && this.subtitle == subtitle) {
      // не обновляемся, если ничего не поменялось
      return;
    }
    this.title = title;
    this.subtitle = subtitle;

    LayoutInflater inflater = LayoutInflater.from(this);
    View v = inflater.inflate(R.layout.title, null);

    // название экрана
    titleView = (TextView) v.findViewById(R.id.txtMain);
    setTitleText(title);

    subtitleView = (TextView) v.findViewById(R.id.txtCommon);
    setSubtitleText(subtitle);

    connectionLostIcon = (ImageView) v.findViewById(R.id.imgConnectionLost);

    // Without an action bar the new views are created but never attached, though the fields still
    // point at them.
    if (actionBar != null) {
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setCustomView(v);
    }
  }

  /**
   * A timeout of zero or less puts the message into NotificationHistory without showing any
   * dialog. Otherwise a dialog is shown and closed after timeout seconds. Example: timeout 5 gives
   * a progress bar running 0..4, ticks that start 1000 ms later, and dismissal after 5000 ms.
   */
  @Override
  public void showAutoClosingMessage(String title, String message, int timeout) {
    try {
      if (timeout <= 0) {
        // без таймаута - добавляем в список уведомлений
        NotificationHistory.getInstance().add(title, message);
      } else {
        // применяем шаблон к тексту
        message = Templates.expand(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_auto_closing, null);

        final ProgressBar pb = ((ProgressBar) view.findViewById(R.id.pbAutoCloseTimeout));
        if (timeout > 0) {
          pb.setMax(timeout > 0 ? timeout - 1 : 0); // идет с 0 до max-1
          pb.setProgress(0);
        } else {
          // убираем лишний виджет
          pb.setVisibility(View.GONE);
        }
        TextView tv = ((TextView) view.findViewById(R.id.tvMessage));
        tv.setText(message);

        view.findViewById(R.id.ivIcon).setVisibility(View.GONE);

        if (!TextFormat.isEmptyString(title)) {
          builder.setTitle(title);
        }

        builder.setView(view);
        builder.setPositiveButton(getText(R.string.command_ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
          }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        DialogUtils.applyDialogStyle(this, dialog, true);

        if (timeout > 0) {
          // Runs on a new Handler created on the calling thread; the progress runnable gets its
          // own handler so it can post itself again.
          new Handler().postDelayed(new DialogDismissRunnable(this, dialog), timeout * 1000);
          final Handler pbHandler = new Handler();
          pbHandler.postDelayed(new ProgressUpdateRunnable(this, pb, pbHandler), 1000);
        } else {
          // убираем лишний виджет
          pb.setVisibility(View.GONE);
        }
      }
    } catch (Exception e) {
      // Any failure, including in template expansion, only shows the exception message as a long
      // toast.
      Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Запуск запроса на сервер (в фоновом режиме)
   */
  protected void runTask(String code, String request, ServerResponseListener listener) {
    // A new RequestTask is created for every call; its parameters must be set before execute().
    RequestTask task = new RequestTask(this);
    task.setParams(new TaskRequest(code, request, listener));
    task.execute();
  }

  /**
   * Each case returns at once and unknown codes are ignored. A payload of the wrong type throws
   * ClassCastException, which the catch turns into an error dialog.
   */
  protected void handleServiceMessage(BusMessage mo) {
    try {
      switch (mo.code) {

        case 39:
          // завершаем Activity
          finish();
          return;

        case 43:
          // A non-Boolean payload is silently ignored; true shows the 10-second waiting overlay
          // and false hides it.
          if (!(mo.payload instanceof Boolean)) {
            return;
          }
          if ((Boolean) mo.payload) {
            showWaitingForResponse();
          } else {
            dismissWaiting();
          }
          return;

        case 59:
          // The message object itself is cast here, not its payload.
          PermissionRequest req = (PermissionRequest) mo;
          checkPermissions(req.requestCode, req.permissions, req.rationale, req.optionalPermissions);
          return;

        case 800:
        case 8000:
          handleCommandMessage((CommandMessage) mo.payload);
          return;

        case 1:
          showMessageDialog((String) mo.payload);
          return;

        case 2:
          showErrorDialog((String) mo.payload);
          return;

        case 3:
          // The toast appears only when AppConfig reports a connection.
          if (AppConfig.isConnected()) {
            Toast.makeText(this, "Подключились к серверу", Toast.LENGTH_LONG).show();
          }
          return;

        case 6:
          // Code 6 reads theme_day and code 7 reads theme_night; "0" selects the day style and any
          // other value selects the night style.
          applyTheme(prefs.getString("theme_day", "0").equalsIgnoreCase("0") ? R.style.AppTheme_Day : R.style.AppTheme_Night);
          return;

        case 7:
          applyTheme(prefs.getString("theme_night", "0").equalsIgnoreCase("0") ? R.style.AppTheme_Day : R.style.AppTheme_Night);
          return;

        case 8:
          showInfoDialog((String) mo.payload);
          return;

        case 9:
          showToast((String) mo.payload);
          return;

        case 25:
        case 26:
          setConnectionLostIconHidden(true);
          return;

        case 27:
          setConnectionLostIconHidden(false);
          return;

        case 46:
          // keepDialogs is set before the overlay is shown, so dismissWaiting calls are ignored
          // until code 47 arrives.
          keepDialogs = true;
          showWaitingWithoutTimeout();
          return;

        case 47:
          // The flag must be cleared first, because dismissWaiting returns early while it is set.
          keepDialogs = false;
          dismissWaiting();
          return;

        case 600:
          // A payload of -1 selects the day style and any other integer selects the night style.
          applyTheme(((Integer) mo.payload).intValue() == -1 ? R.style.AppTheme_Day : R.style.AppTheme_Night);
          return;

        case 601:
          showAlert((String) mo.payload);
          return;

        case 602:
          toggleDecorBackground();
          return;

        case 603:
          dismissAlert();
          return;

        default:
          return;
      }
    } catch (Exception e) {
      showErrorDialog("Ошибка при обработке сообщения: " + e.getMessage());
    }
  }

  /**
   * The command's seconds field becomes the timeout, so zero or less only adds the message to the
   * notification history.
   */
  public void handleCommandMessage(CommandMessage mo) {
    showAutoClosingMessage(mo.title, mo.message, mo.seconds);
  }

  @Override
  public void onPhotoSent(PhotoResult pr) {
    // Only a result whose request id equals lastRequestId closes the overlay; the confirmation
    // text appears only when the ic_custom resource flag is true.
    if (pr.getRequestId() == lastRequestId) {
      // ответ пришёл в нужный Activity (с ним фотографировали)
      dismissWaiting();
      if (getResources().getBoolean(R.bool.ic_custom)) {
        // Goes through showMessageOnUi, so the dialog is posted to the handler instead of being
        // built on the calling thread.
        showMessageOnUi("Фото успешно отправлено!");
      }
    }
  }

  @Override
  public void onPhotoSendFailed(PhotoResult pr, String msg) {
    if (pr.getRequestId() == lastRequestId) {
      // ответ пришёл в нужный Activity (с ним фотографировали)
      dismissWaiting();
      if (getResources().getBoolean(R.bool.ic_custom)) {
        showMessageOnUi("Фото отправить не удалось: " + msg);
      }
    }
  }

  /**
   * Обработка команды по её коду
   *
   * @param keyCode  код команды
   * @param flags    дополнительный параметр
   * @return true, в случае успешной обработки, false - в противном случае
   */
  protected boolean handleKeyCommand(int keyCode, int flags) {
    // Handles three key codes and returns false for all others; the flags argument is not read.
    // Code 162 drops the service cache before opening ActivityReferences.
    if (keyCode == 162) {
      ServiceAccessor.getInstance().invalidateCache();
      startActivity(new Intent(this, ActivityReferences.class));
      return true;
    }

    if (keyCode == 157) {
      // камера
      showWaitingForResponse();
      openCamera();
      return true;
    }
    if (keyCode == 156) {
      showWaitingForResponse();
      // инициируем запрос разрешения
      requestStoragePermissions();
      return true;
    }
    return false;
  }

  /**
   * Always returns true; the request code and flags are passed unchanged to the service.
   */
  protected boolean sendSelection(String[] selection, int requestCode, int flags) {
    ServiceAccessor.getInstance().sendSelectiveCommand(selection, requestCode, flags);
    return true;
  }

  /**
   * Final, so subclasses change behaviour through handleKeyCommand; the boolean result is dropped
   * here.
   */
  @Override
  public final void onStepChanged(int keyCode, int flags) {
    handleKeyCommand(keyCode, flags);
  }

  @Override
  public void showInfoDialog(String message) {
    try {
      message = Templates.expand(message);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      LayoutInflater inflater = getLayoutInflater();
      View view = inflater.inflate(R.layout.dialog_message_content, null);
      TextView tv = ((TextView) view.findViewById(R.id.id_dm_text));
      tv.setText(message);
      builder.setView(view);
      builder.setCancelable(true);
      builder.setPositiveButton(getText(R.string.command_ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
        }
      });
      AlertDialog dialog = builder.create();
      dialog.show();
      DialogUtils.applyDialogStyle(this, dialog, true);
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * Final; the selected paths are forwarded through sendSelection.
   */
  @Override
  public final void onPhotosSelected(String[] imagePaths, int requestCode, int flags) {
    sendSelection(imagePaths, requestCode, flags);
  }

  @Override
  public void showErrorDialog(String message) {
    try {
      // When the activity is going away the text is only logged, so no dialog is created for a
      // closing window.
      if (destroyed || isFinishing()) {
        ErrorLogger.log(message);
        return;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setIcon(android.R.drawable.ic_dialog_alert);
      // The title comes from string resource 165, while showMessageDialog uses 187.
      builder.setTitle(StringResources.get(this, (short) 165));

      LayoutInflater inflater = getLayoutInflater();
      View view = inflater.inflate(R.layout.dialog_message_content, null);
      TextView tv = ((TextView) view.findViewById(R.id.id_dm_text));
      tv.setText(message);

      builder.setView(view);
      builder.setPositiveButton(getText(R.string.command_ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          dialogInterface.dismiss();
        }
      });
      builder.setCancelable(true);
      final AlertDialog dialog = builder.create();
      dialog.show();
      DialogUtils.applyDialogStyle(this, dialog, true);

    } catch (Exception e) {
      ErrorLogger.log("Ошибка при показе сообщения (error): " + message, e);
    }
  }

  /**
   * Изменение статуса подключения в панели заголовка экрана
   */
  protected void setConnectionLostIconHidden(boolean hidden) {
    // Does nothing until updateTitle has found the icon.
    if (connectionLostIcon != null) connectionLostIcon.setVisibility(hidden ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onPhotosRejected(String[] imagePaths, int requestCode, int flags){
    // Rejected photos go through dispatchSelectiveCommand, while selected ones go through
    // sendSelectiveCommand.
    ServiceAccessor.getInstance().dispatchSelectiveCommand(imagePaths, requestCode, flags);
  }

  /**
   * Restarts the activity only when the resulting style differs from themeResId, so a repeated
   * code with the same theme does nothing.
   */
  protected void applyTheme(int themeCode) {
    // Example: on API 10 a request for the night style becomes the old night style before it is
    // compared.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      // для старых устройств переключаемся на "старый" стиль
      if (themeCode == R.style.AppTheme_Night) themeCode = R.style.AppTheme_Night_Old;
    }

    if (themeResId != themeCode) {
      themeResId = themeCode;
      setTheme(themeResId);
      recreate();
    }
  }

  @Override
  public void showToast(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  @Override
  public void open(String target) {
    // The target is parsed as a URI and opened with ACTION_VIEW by whatever app handles it.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
  }

  @Override
  public void log(String text) {
    Logger.info(text);
  }

  /**
   * Отображение диалогового окна ожидания
   *
   * @param timeout таймаут, сек
   */
  protected void showWaitingDialog(int timeout) {
    // While an overlay is already shown, any further call is ignored completely, including its
    // timeout, so the first caller's timeout stays in force.
    if (waitingDialog != null) {
      // повторно не показываем
      return;
    }
    // A plain untitled Dialog is used, with its window stretched over the screen below.
    waitingDialog = new Dialog(this);

    waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    waitingDialog.setContentView(R.layout.waiting_dialog);
    Window w = waitingDialog.getWindow();
    // MATCH_PARENT makes the dialog cover the whole window. The transparent background leaves
    // only the layout and the dim visible.
    w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // The dim amount is set only on API 14 and above.
      w.setDimAmount(0.5f);
    }
    w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // a dialog closed by its timeout no longer blocks the next one
        if (waitingDialog == dialog) {
          waitingDialog = null;
        }
      }
    });
    waitingDialog.show();

    // Any earlier timer thread is stopped before a new one starts. A timeout of 0 starts none, so
    // the overlay stays until dismissWaiting or onDestroy.
    if (waitingThread != null) {
      waitingThread.interrupt();
      waitingThread = null;
    }
    if (timeout > 0) {
      waitingThread = new Thread(new DialogTimeoutRunnable(this, timeout), "Автозакрытие окна ожидания");
      waitingThread.start();
    }
  }

  @Override
  public void showMessageOnUi(final String message) {
    // Posting through handler lets callbacks on other threads show messages; the runnable receives
    // this activity and the text.
    handler.post(new ShowMessageRunnable(this, message));
  }

  protected void setTitleText(String title) {
    if (titleView == null) return;
    // Empty text hides the view instead of leaving an empty line; setSelected turns on scrolling
    // for long text.
    if (TextFormat.isEmptyString(title)) {
      titleView.setVisibility(View.GONE);
    } else {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(title);
      // включаем прокрутку длинного текста
      titleView.setSelected(true);
    }
  }

  protected void setSubtitleText(String title) {
    if (subtitleView == null) return;
    if (TextFormat.isEmptyString(title)) {
      subtitleView.setVisibility(View.GONE);
    } else {
      subtitleView.setVisibility(View.VISIBLE);
      subtitleView.setText(title);
      // see details in #setTitleText
      subtitleView.setSelected(true);
    }
  }

  /**
   * Выполнение действий после onCreate.
   */
  protected void onAfterCreate() {
  }

  public void hideProgress() {
    // Depends on FEATURE_INDETERMINATE_PROGRESS being requested in onCreate before the content
    // view is set.
    setSupportProgressBarIndeterminateVisibility(false);
  }

  public void showProgress() {
    setSupportProgressBarIndeterminateVisibility(true);
  }

  /**
   * Inflated by onCreate through setContentView after the theme has been applied.
   */
  protected abstract int getLayoutId();

  /**
   * Despite the name, the returned string is passed straight to updateTitle and shown as title
   * text.
   */
  protected abstract String getTitleKey();

  protected abstract String getSubtitleKey();

  /**
   * Only drops the reference; the dialog itself is not cancelled.
   */
  protected void clearAlertDialog() {
    alertDialog = null;
  }

  @Override
  public boolean isOptionsEnabled() {
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
    // 65282 is the request code that requestStoragePermissions passes to ImageUtils.takePhoto. The
    // overlay is closed, then a new thread handles either the taken or the not-taken case; other
    // codes go to the superclass.
    if (requestCode == 65282) {
      dismissWaiting();
      // Make sure the request was successful
      Thread photoThread = null;
      if (resultCode == RESULT_OK) {
        // обрабатываем в отдельном потоке
        photoThread = new Thread(new PhotoTakenRunnable(this));
      } else {
        // сообщаем о завершении обработки
        photoThread = new Thread(new PhotoNotTakenRunnable(this));
      }
      photoThread.start();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Order matters: prefs must exist before the theme is chosen, and both the window feature and
    // setTheme must come before setContentView so that the layout is built with them.
    super.onCreate(savedInstanceState);
    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

    // выбираем стиль отображения с учётом принудительной замены
    themeResId = (themeOverride != 0 ? themeOverride : prefs.getString("theme_day", "0").equalsIgnoreCase("0") ? R.style.AppTheme_Day : R.style.AppTheme_Night);
    // Example: with themeOverride 0 and theme_day "0" the day style is used; theme_day "1" gives
    // the night style.
    setTheme(themeResId);
    setContentView(getLayoutId());

    setSupportProgressBarIndeterminateVisibility(false);
    actionBar = getSupportActionBar();
    // Runs after getSupportActionBar so the inflated title can be attached.
    updateTitle(getTitleKey(), getSubtitleKey());

    // On API 11 and below, night themes get the action bar background and title colour from the
    // theme's title_color attributes.
    if (actionBar != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
      if (themeResId == R.style.AppTheme_Night_Old || themeResId == R.style.AppTheme_Night) {
        // цвет шапки для старых устройств
        TypedArray a = obtainStyledAttributes(new int[] { R.attr.title_color_background, R.attr.title_color_foreground });
        int backColor = a.getColor(0, 0);
        actionBar.setBackgroundDrawable(new ColorDrawable(backColor));

        // цвет текста
        TextView actionBarTitleView = (TextView) getWindow().findViewById(R.id.action_bar_title);
        if (actionBarTitleView != null) {
          actionBarTitleView.setTextColor(a.getColor(1, 0));
        }
      }
    }

    // destroyed is reset and the handler is created only after the UI exists; volume keys then
    // control the music stream, and the subclass hook runs last.
    destroyed = false;
    handler = new MessageHandler(this);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    onAfterCreate();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // показываем пункты меню только в кастомном билде
    if (getResources().getBoolean(R.bool.ic_custom)) {
      MenuItem item = menu.add(0, 7000, 0, "Тест");
      MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // помечаем себя, что мы уничтожаемся
    destroyed = true;

    // The waiting dialog is dismissed, and its auto-close thread stopped, before super.onDestroy
    // so neither outlives the activity.
    if (waitingThread != null) {
      waitingThread.interrupt();
      waitingThread = null;
    }
    if (waitingDialog != null) {
      waitingDialog.dismiss();
      waitingDialog = null;
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // вызов тестового меню
      case 7000:
        // Example: the first press sends bus message 66 with a null payload, the second sends 67,
        // and then it repeats.
        menuToggle = !menuToggle;
        MessageBus.send(menuToggle ? new BusMessage(66, null) : new BusMessage(67));
        return true;

      case R.id.menu__id_item__about:
        showAboutInfo();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    try {

      // Boxed so that the lookup matches the keys stored by checkPermissions.
      Integer key = Integer.valueOf(requestCode);

      if (pendingPermissionRequests.containsKey(key)) {
        PendingPermissionDialog pending = (PendingPermissionDialog) pendingPermissionRequests.get(key);
        if (pending != null) {
          // проверяем, выданы ли зависимые разрешения
          for (String permission : pending.permissions) {
            for(int i = 0; i < permissions.length; i++ ){
              if (permission.equalsIgnoreCase(permissions[i]) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // разрешение не выдано - снова показываем диалоговое окно
                pending.dialog.show();
                return;
              }
            }
          }
          // получили все зависимые разрешения - убираем диалоговое окно
          pending.dialog.dismiss();
          // Once the dependant permissions are granted, the entry is removed and the result goes
          // on to the service like any other.
          pendingPermissionRequests.remove(key);
        }
      }

      ServiceAccessor.getInstance().sendHandlerMessage(new PermissionResult(requestCode, permissions, grantResults));
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // A fixed key and value are written into the state before the superclass saves its own.
    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    // вызываем событие начала работы Activity
    onStartHook();
    // стандартная обработка
    super.onStart();
  }

  /**
   * Действия, выполняемые по событию onStart
   */
  protected void onStartHook() {
  }

  /**
   * Совместимый вызов recreate для всех версий
   */
  @Override
  public void recreate() {
    // recreate появился только в API 11
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // On API 11 and above the platform recreate is used directly.
      super.recreate();
      return;
    }
    // Older devices restart through an intent instead: the current intent is reused only when it
    // already has both CLEAR_TOP and NEW_TASK, otherwise a new one for this class is built with
    // the start_activity_from_service extra. The current instance then finishes.
    Intent intent = getIntent();
    if (intent == null
        || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != Intent.FLAG_ACTIVITY_CLEAR_TOP
        || (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != Intent.FLAG_ACTIVITY_NEW_TASK) {
      intent = new Intent(this, getClass());
      intent.putExtra("start_activity_from_service", true);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    startActivity(intent);
    finish();
  }

  public void dismissWaiting() {
    // While codes 46 and 47 hold the overlay open, every dismiss request is ignored.
    if (keepDialogs) {
      return;
    }
    try {
      // The timer thread is stopped even when no dialog is shown.
      if (waitingThread != null) {
        waitingThread.interrupt();
        waitingThread = null;
      }
      if (waitingDialog == null) {
        return;
      }
      // cancel() fires the listener set in showWaitingDialog; the field is still cleared here in
      // case that listener sees a different dialog.
      waitingDialog.cancel();
      waitingDialog = null;
    } catch (Exception e) {
      Logger.log(e);
    }
  }

  public void showWaitingForResponse() {
    // A 10-second auto-close timeout.
    showWaitingDialog(10);
  }

  public void showWaitingWithoutTimeout() {
    // Zero means no timer thread, so only dismissWaiting or onDestroy will close the overlay.
    showWaitingDialog(0);
  }

  // ======= РАБОТА С КАМЕРОЙ =======

  public void openCamera() {
    try {
      // Opens ActivityImageWithComments inside this package for a result, with request code 65284.
      Intent openCamera = new Intent(this, ActivityImageWithComments.class);
      openCamera.setPackage(getPackageName());
      startActivityForResult(openCamera, 65284);
    } catch (Exception e) {
      ErrorLogger.log("Ошибка при инициализации камеры", e);
    }
  }

  public void requestStoragePermissions() {
    try {
      // If any of the three permissions is missing, a PermissionRequest goes out on the bus with a
      // fresh request code and comes back as code 59. Its dependant array is empty, so the
      // rationale dialog keeps its cancel button.
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
          || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
          || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

        // отправляем запрос разрешений
        MessageBus.send(new PermissionRequest(
            RequestCodes.next(),
            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA },
            getString(R.string.request_permission_for__storage_and_photo),
            new String[0]
        ));

      } else {
        // разрешения уже есть, вызываем напрямую
        ImageUtils.takePhoto(this, 65282, this);
      }
    } catch (Exception e) {
      ErrorLogger.log("Ошибка при инициализации камеры", e);
    }
  }

  /**
   * Показать информацию о программе и версии
   */
  void showAboutInfo() {
    // Below API 13 getSize is not called, so height and width are reported as 0.
    Display dm = getWindowManager().getDefaultDisplay();
    Point size = new Point();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      // для новых Android используем getSize()
      dm.getSize(size);
    }
    int height = size.y;
    int width = size.x;

    // Each line fills a format resource and ends with a newline; showInfoDialog then expands
    // templates in the joined text.
    String aboutInfo = String.format(getString(R.string.about_info_version), ServerConfig.getVersionString()) + '\n'
        + String.format(getString(R.string.about_info_screen_type), getString(R.string.screen_type)) + '\n'
        + String.format(getString(R.string.about_info_screen_size_h), "" + height) + '\n'
        + String.format(getString(R.string.about_info_screen_size_w), "" + width) + '\n'
        + String.format(getString(R.string.about_info_profile), getString(R.string.profile_info)) + '\n'
        + String.format(getString(R.string.about_info_manufacturer), Build.MANUFACTURER) + '\n'
        + String.format(getString(R.string.about_info_model), Build.MODEL) + '\n'
        + String.format(getString(R.string.about_info_brand), Build.BRAND) + '\n'
        + String.format(getString(R.string.about_info_device), Build.DEVICE) + '\n'
        + String.format(getString(R.string.about_info_os_version), Build.VERSION.RELEASE) + '\n';
    showInfoDialog(aboutInfo);
  }

  protected void openRegistration() {
    Intent regIntent = new Intent(this, ActivityRegister.class);
    // CLEAR_TOP brings an existing ActivityRegister to the top and closes the activities above it.
    regIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(regIntent);
  }
}
