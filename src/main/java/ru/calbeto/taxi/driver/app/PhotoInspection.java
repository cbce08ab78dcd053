/*
 * Runs a photo inspection as a singleton. start builds one PhotoItem per order entry and prompts
 * for each photo in turn. onPhotoCaptured hands a camera shot to PhotoCaptureTask, which stores it
 * and then calls uploadPhoto and advance. Uploads go strictly in order: settings key 199 holds the
 * only index allowed to upload, and each completed upload raises it and starts the next photo. A
 * failed upload waits ten seconds and retries the same photo. Progress is kept both in photoStates
 * and in settings keys 196 and 199 to 201, which resetState and onInspectionResult clear. attach
 * must come before start, because start ends by showing a dialog through the host that attach
 * sets.
 */
package ru.calbeto.taxi.driver.app;

import android.content.Context;
import android.os.Environment;
import android.util.SparseArray;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.mms.ConnectionListener;
import ru.calbeto.packet.CommandPacket;
import ru.calbeto.taxi.driver.AppConfig;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.media.FileUtils;
import ru.calbeto.taxi.driver.media.ImageUtils;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.request.RequestUrls;
import ru.calbeto.taxi.driver.request.FileUploadRequest;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.DetailedPanel;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.OrderData;
import ru.calbeto.taxi.driver.ui.Screen;
import ru.calbeto.utils.net.http.IdGenerator;
import ru.calbeto.utils.network.http.BaseRequest;
import ru.calbeto.utils.network.http.HttpRequester;
import ru.calbeto.utils.network.http.RequestListener;

public class PhotoInspection implements ConnectionListener, RequestListener {
    /**
     * Created lazily by the synchronized getInstance.
     */
    static PhotoInspection instance;
    Context context;
    ProcessorHost host;
    CustomizableContentPanel promptDialog;
    CustomizableContentPanel progressDialog;
    long inspectionId;
    int timeoutMinutes;
    int fontSize;
    int textColor;
    int titleSize;
    int bgColor;
    Hashtable options;
    CustomizableContentPanel statusDialog;
    final int maxSize = 15 * 1024;
    final int maxRetries = 3;
    final int maxFailures = 4;
    public int screenType = 0;
    public int cellWidth = 0;
    public int cellHeight = 0;
    Vector photos = new Vector();
    /**
     * Index of the photo currently prompted for. advance raises it, and resetState sets it back to
     * 0.
     */
    int photoIndex = 0;
    /**
     * Gate for the callbacks. It stays false until start finds at least one photo and becomes
     * false again after stop.
     */
    boolean active = false;
    /**
     * Maps a photo index to its PhotoEntry. The request callbacks look up keys 0 to size()-1,
     * which covers the entries only when the indices fill from 0 without gaps.
     */
    SparseArray photoStates = new SparseArray();

    private PhotoInspection() {
    }

    public static synchronized PhotoInspection getInstance() {
        if (instance == null) {
            instance = new PhotoInspection();
        }
        return instance;
    }

    /**
     * Uploads the photo at the given index if it is the current one and the previous photo has been sent.
     */
    void uploadPhoto(int photoIndex) {
        // Only the index stored under key 199 may upload. Other indices wait until onPhotoSent or
        // onUploadDone raises the key to them.
        if (photoIndex != ServerConfig.getInstance().getSettings(this.context).getInt(199, 0)) {
            return;
        }
        if (this.photoStates.get(photoIndex) == null) {
            return;
        }
        // For example, once photo 1 is sent, key 199 becomes 2 and uploadPhoto(2) proceeds only
        // because entry 1 is now marked uploaded.
        if (photoIndex != 0 && !((PhotoEntry)this.photoStates.get(photoIndex - 1)).uploaded) {
            return;
        }
        PhotoEntry photoEntry = (PhotoEntry)this.photoStates.get(photoIndex);
        // A running request for the same entry is cancelled, so one upload per photo is in flight.
        // The new id is what the request callbacks match on.
        if (photoEntry.requestId != 0L) {
            HttpRequester.cancel(photoEntry.requestId);
        }
        photoEntry.requestId = IdGenerator.nextRequestId();
        photoEntry.failed = false;
        FileUploadRequest uploadRequest = new FileUploadRequest(
            photoEntry.requestId,
            RequestUrls.photoUpload(this.inspectionId, photoIndex),
            this,
            new File(photoEntry.path)
        );
        HttpRequester.execute(uploadRequest);
    }

    /**
     * Reached once photoIndex passes the last photo. It drops the status and prompt dialogs and
     * installs an InspectionDialog with SummaryRows as the progress dialog; showStatus later
     * rewrites that dialog's second item.
     */
    private void showSummary() {
        InspectionDialog dialog;
        this.dismissStatus();
        if (this.promptDialog != null) {
            this.host.removeDialog(this.promptDialog);
            this.promptDialog = null;
        }
        dialog = new InspectionDialog(this, false, 0, "\u0424\u043e\u0442\u043e\u043e\u0441\u043c\u043e\u0442\u0440", new SummaryRows(this),
                                       null, null, 0,
                                       null, this.options, "",
                                       0, (short)this.titleSize, this.bgColor,
                                       (short)0, 0, false, false, (byte)0);
        this.setProgressDialog(dialog);
    }

    /**
     * Builds <external storage>/photo_inspections/phi<index>.jpg, so index 3 gives phi3.jpg. The
     * folder is created if absent, and the method throws when no external storage directory is
     * returned.
     */
    String photoPath(int photoIndex) throws Exception {
        File parentDir;
        StringBuilder fileName;
        File sdCard = Environment.getExternalStorageDirectory();
        if (sdCard == null) {
            throw new Exception("\u041e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0443\u0435\u0442 \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u043a\u0430\u0440\u0442\u0435 \u043f\u0430\u043c\u044f\u0442\u0438");
        }
        StringBuilder dirPath = new StringBuilder();
        dirPath.append(sdCard.getAbsolutePath());
        dirPath.append("/photo_inspections/");
        parentDir = new File(dirPath.toString());
        if (!parentDir.exists()) {
            parentDir.mkdir();
        }
        fileName = new StringBuilder();
        fileName.append("phi");
        fileName.append(photoIndex);
        fileName.append(".jpg");
        File photoFile = new File(parentDir, fileName.toString());
        return photoFile.getAbsolutePath();
    }

    public void onUploadDone(int responseId, int statusCode) {
        if (!this.isActive()) {
            return;
        }
        // Integer division recovers the index from the response id. For example, 300017 / 100000 =
        // 3, minus 1 gives index 2.
        int photoIndex = responseId / 100000 - 1;
        StringBuilder statusText;
        if (this.progressDialog != null) {
            statusText = new StringBuilder();
            statusText.append("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0435\u043c \u0444\u043e\u0442\u043e ");
            statusText.append(photoIndex + 1);
            statusText.append(" \u0438\u0437 ");
            statusText.append(this.photos.size());
            this.showStatus(statusText.toString());
        }
        int sentCount = ServerConfig.getInstance().getSettings(this.context).getInt(201, 0);
        ServerConfig.getInstance().getSettings(this.context).putInt(201, sentCount + 1);
        int nextIndex = photoIndex + 1;
        // nextIndex follows the sent photo. When it equals the photo count, the last photo has just
        // gone.
        if (nextIndex != this.photos.size()) {
            this.dismissStatus();
        } else {
            this.showStatus("\u0424\u043e\u0442\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u044b");
        }
        // Same bookkeeping as onPhotoSent: raise key 199, then try the next index, which returns
        // early once it is past the last entry.
        int count = ServerConfig.getInstance().getSettings(this.context).getInt(199, 0) + 1;
        ServerConfig.getInstance().getSettings(this.context).putInt(199, count);
        this.uploadPhoto(nextIndex);
    }

    public void onInspectionResult(int resultInspectionId, int exitToLine, String title, String body) {
        if (!this.isActive()) {
            return;
        }
        long savedInspectionId = ServerConfig.getInstance().getSettings(this.context).getLong(196, 0L);
        // Only a result for the inspection saved under key 196 ends it. Clearing keys 196 and 199
        // to 201 means a later attach reads inspection id 0.
        if (savedInspectionId == resultInspectionId) {
            this.stop();
            ServerConfig.getInstance().getSettings(this.context).putLong(196, 0L);
            ServerConfig.getInstance().getSettings(this.context).putInt(199, 0);
            ServerConfig.getInstance().getSettings(this.context).putInt(200, 0);
            ServerConfig.getInstance().getSettings(this.context).putInt(201, 0);
            // A non-empty body is forwarded with the title through host.sendRequest; in both
            // branches all dialogs close.
            if (!TextFormat.isEmptyString(body)) {
                this.dismissAll();
                this.host.sendRequest(title, body, 10);
            } else {
                this.dismissAll();
            }
        }
        // Checked whether or not the ids matched, provided the inspection is active.
        if (exitToLine == 3) {
            this.host.sendMessage(new CommandPacket(3, 0));
        }
    }

    public void attach(Context context, ProcessorHost host) {
        this.host = host;
        this.context = context;
        // Restores the id saved by resetState, so uploads after attach build their URL from it.
        this.inspectionId = ServerConfig.getInstance().getSettings(this.context).getLong(196, 0L);
        // Registers for onConnectionChanged.
        this.host.registerListener(this);
    }

    void showStatus(String message) {
        if (AppConfig.isDebug()) {
            Logger.info("\u0424\u043e\u0442\u043e\u043e\u0441\u043e\u043c\u043e\u0442\u0440: " + message);
        }
        if (this.progressDialog != null) {
            StatusUpdate statusUpdate = new StatusUpdate(this, message);
            // Rewrites the title of the dialog's second list item, so the progress dialog must
            // hold at least two items. The bus message carrying the dialog id is posted after the
            // content update.
            ListItem listItem = (ListItem) this.progressDialog.getItems().elementAt(1);
            listItem.title = message;
            this.progressDialog.updateContent(statusUpdate, null);
            MessageBus.post(new BusMessage(17, Long.valueOf(this.progressDialog.getId())));
        }
    }

    public void start(Vector orderDataList, long inspectionId, int screenType, int cellHeight, int cellWidth,
                      int timeoutMinutes, int fontSize, int textColor, int titleSize, int bgColor, Hashtable options) {
        this.active = true;
        this.inspectionId = inspectionId;
        // Drops the entries of any earlier run, so old PhotoEntry objects cannot satisfy
        // uploadPhoto's checks.
        if (photoStates != null) {
            photoStates.clear();
        }
        this.screenType = screenType;
        this.cellHeight = cellHeight;
        this.cellWidth = cellWidth;
        this.fontSize = fontSize;
        this.textColor = textColor;
        this.titleSize = titleSize;
        this.bgColor = bgColor;
        this.options = options;
        photos.clear();
        int index = 0;
        OrderData item;
        // Each element becomes a PhotoItem whose index is its list position. The list must hold
        // only OrderData, or the cast fails.
        for (Iterator<OrderData> iterator = ((Vector<OrderData>) orderDataList).iterator(); iterator.hasNext(); ++index) {
            item = iterator.next();
            photos.add(new PhotoItem(this, index, item.status, item.name));
        }
        // An empty list leaves the processor inactive. resetState still runs and, with no photos,
        // goes straight to the summary.
        active = photos.size() > 0;
        ServerConfig.getInstance().getSettings(context).putInt(198, screenType);
        this.timeoutMinutes = timeoutMinutes;
        resetState();
        isActive();
    }

    public void onDialogClosed(Screen screen) {
        // The inspection stops only when the closed screen is the current progress dialog. Any
        // other screen, a null screen, or no progress dialog is ignored.
        CustomizableContentPanel dialogPanel = screen != null && progressDialog != null ? progressDialog : null;
        if (dialogPanel != null && screen.getId() == dialogPanel.getId()) {
            stop();
        }
    }

    void setPromptDialog(CustomizableContentPanel panel) {
        CustomizableContentPanel oldPrompt = this.promptDialog;
        this.promptDialog = panel;
        this.promptDialog.cancelable = false;
        // The new prompt is shown before the old one is removed, and the panel must not be null.
        this.host.showDialog(this.promptDialog);
        if (oldPrompt != null) {
            this.host.removeDialog(oldPrompt);
        }
    }

    @Override
    public void onRequestCompleted(BaseRequest request) {
        long requestId = request.getId();
        if (this.photoStates == null) {
            return;
        }
        if (this.photoStates.size() == 0) {
            return;
        }
        // Walks keys 0 upward until an entry carries this request id; no match returns silently.
        // The loop leaves i one past the match, hence i - 1 below.
        int i = 0;

        PhotoEntry entry;
        do {
            if (i >= this.photoStates.size()) {
                return;
            }

            entry = (PhotoEntry)this.photoStates.get(i);
            ++i;
        } while(entry == null || entry.requestId != requestId);

        // Marking the entry uploaded is what lets uploadPhoto start the following index.
        entry.uploaded = true;
        this.onPhotoSent(i - 1);
    }

    @Override
    public void onRequestFailed(BaseRequest request, String error) {
        long requestId = request.getId();
        if (this.photoStates == null) {
            return;
        }
        if (this.photoStates.size() == 0) {
            return;
        }
        int i = 0;

        PhotoEntry entry;
        do {
            if (i >= this.photoStates.size()) {
                return;
            }

            entry = (PhotoEntry)this.photoStates.get(i);
            ++i;
        } while(entry == null || entry.requestId != requestId);

        // The entry keeps its place in photoStates. After a ten-second pause that blocks the
        // calling thread, the same index goes back through uploadPhoto.
        entry.failed = true;
        entry.uploaded = false;
        this.showStatus(error);

        try {
            Thread.sleep(10000L);
        } catch (InterruptedException interrupted) {
            Logger.log(interrupted);
        }

        this.uploadPhoto(i - 1);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // On each reconnect while active, sends CommandPacket(3, 0), the same packet
        // onInspectionResult sends when exitToLine is 3.
        if (connected) {
            if (this.isActive()) {
                if (AppConfig.isDebug()) {
                    Logger.debug("PhotoInspectionProcessor: \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0435\u043c \u043a\u043e\u043c\u0430\u043d\u0434\u0443 \u043d\u0430 \u0441\u0435\u0440\u0432\u0435\u0440 \"\u0412\u044b\u0445\u043e\u0434 \u043d\u0430 \u043b\u0438\u043d\u0438\u044e\"");
                }

                this.host.sendMessage(new CommandPacket(3, 0));
            }
        }
    }

    public boolean onPhotoCaptured(Context context, boolean captured) {
        if (!this.isActive()) {
            return false;
        } else {
            // Returns true whenever active, even if nothing was captured or the file is missing.
            // Only an existing file shows the status panel and starts a PhotoCaptureTask.
            if (captured) {
                File photoFile = new File(FileUtils.cameraPhotoPath);
                if (photoFile.exists()) {
                    CustomizableContentPanel preparingPanel = new DetailedPanel("\u0424\u043e\u0442\u043e\u043e\u0441\u043c\u043e\u0442\u0440", "\u041f\u043e\u0434\u0433\u043e\u0442\u043e\u0432\u043a\u0430 \u0444\u043e\u0442\u043e \u0434\u043b\u044f \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0438...", null, null);
                    this.setStatusDialog(preparingPanel);
                    (new Thread(new PhotoCaptureTask(this, photoFile, this.photoIndex))).start();
                }
            }

            return true;
        }
    }

    /**
     * Persists a fresh run: inspection id under key 196, upload index 0 under key 199, and zero
     * captured and sent counts under keys 200 and 201. It then prompts for photo 0.
     */
    void resetState() {
        this.photoIndex = 0;
        ServerConfig.getInstance().getSettings(this.context).putLong(196, this.inspectionId);
        ServerConfig.getInstance().getSettings(this.context).putInt(199, this.photoIndex);
        ServerConfig.getInstance().getSettings(this.context).putInt(200, 0);
        ServerConfig.getInstance().getSettings(this.context).putInt(201, 0);
        this.showNextPhoto();
    }

    /**
     * Called with a photo's index once its upload completes. With 3 photos, position 2 becomes 3,
     * which equals the size, so the finished message shows. Key 199 then becomes 3, and
     * uploadPhoto(3) finds no entry and returns.
     */
    public void onPhotoSent(int position) {
        if (!isActive()) return;
        if (progressDialog != null) {
            StringBuilder msg = new StringBuilder();
            msg.append("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0435\u043c \u0444\u043e\u0442\u043e ");
            msg.append(position + 1);
            msg.append(" \u0438\u0437 ");
            msg.append(photos.size());
            showStatus(msg.toString());
        }
        int count = ServerConfig.getInstance().getSettings(context).getInt(201, 0);
        ServerConfig.getInstance().getSettings(context).putInt(201, count + 1);
        position++;
        if (position != photos.size()) {
            dismissStatus();
        } else {
            showStatus("\u0424\u043e\u0442\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u044b");
        }
        count = ServerConfig.getInstance().getSettings(context).getInt(199, 0) + 1;
        ServerConfig.getInstance().getSettings(context).putInt(199, count);
        uploadPhoto(position);
    }

    void setProgressDialog(CustomizableContentPanel panel) {
        CustomizableContentPanel oldProgress = progressDialog;
        progressDialog = panel;
        progressDialog.cancelable = false;
        host.showDialog(progressDialog);
        // The prompt is dropped only when an earlier progress dialog is being replaced. The first
        // call leaves the prompt in place, so showSummary removes it itself.
        if (oldProgress != null) {
            host.removeDialog(oldProgress);
            if (promptDialog != null) {
                host.removeDialog(promptDialog);
                promptDialog = null;
            }
        }
    }

    /**
     * Called by PhotoCaptureTask after a photo is stored. It moves on to the next prompt, or to
     * the summary after the last photo.
     */
    public void advance() {
        photoIndex++;
        showNextPhoto();
    }

    void setStatusDialog(CustomizableContentPanel panel) {
        CustomizableContentPanel prev = statusDialog;
        statusDialog = panel;
        statusDialog.cancelable = false;
        host.showDialog(statusDialog);
        // Same replacement order as setProgressDialog.
        if (prev != null) {
            host.removeDialog(prev);
            if (promptDialog != null) {
                host.removeDialog(promptDialog);
                promptDialog = null;
            }
        }
    }

    public void showNextPhoto() {
        if (photoIndex < photos.size()) {
            // Photo 0 skips the timeout check, since nothing has been captured yet.
            if (photoIndex != 0) {
                int count = ServerConfig.getInstance().getSettings(context).getInt(200, 0);
                long now = ServerConfig.getInstance().getCurrentTime();
                boolean timedOut = false;
                for (int i = 0; i < count; i++) {
                    long fileTime = ServerConfig.getInstance().getSettings(context).getLong(i + 1100, 0L);
                    // Age is divided into whole minutes. With timeoutMinutes 5, a capture 359000
                    // ms old gives 5 and passes, while one 360000 ms old gives 6 and forces a
                    // restart. A zero timestamp is skipped.
                    if (fileTime != 0L && (now - fileTime) / 60000L > timeoutMinutes) {
                        timedOut = true;
                        break;
                    }
                }
                if (timedOut) {
                    // Earlier captures are void: each photo must be taken again before it is sent.
                    photoStates.clear();
                    photoIndex = 0;
                    resetState();
                    return;
                }
            }
            PhotoItem photo = (PhotoItem) photos.get(photoIndex);
            PhotoPromptRows rows = new PhotoPromptRows(this, photo);
            // Each prompt is a DetailedPanel titled with the photo's title and filled by
            // PhotoPromptRows.
            CustomizableContentPanel dialog = new DetailedPanel(false, 0, photo.title, rows,
                null, null, 0, null, options, "", 0, (short) fontSize, textColor, (short) 0, 0, false, false, (byte) 0);
            setPromptDialog(dialog);
        } else {
            showSummary();
        }
    }

    public boolean isActive() {
        return this.active;
    }

    public void stop() {
        this.active = false;
    }

    /**
     * Target size for PhotoCaptureTask's resize, derived from the screen type and cell size that
     * start sets.
     */
    protected int getPhotoWidth() {
        return ImageUtils.getTargetWidth(this.screenType, this.cellWidth);
    }

    protected int getPhotoHeight() {
        return ImageUtils.getTargetHeight(this.screenType, this.cellHeight);
    }

    void dismissStatus() {
        if (statusDialog != null) {
            host.removeDialog(statusDialog);
            statusDialog = null;
        }
    }

    /**
     * Each dialog is nulled after removal, so repeated calls do nothing.
     */
    void dismissAll() {
        if (statusDialog != null) {
            host.removeDialog(statusDialog);
            statusDialog = null;
        }
        if (promptDialog != null) {
            host.removeDialog(promptDialog);
            promptDialog = null;
        }
        if (progressDialog != null) {
            host.removeDialog(progressDialog);
            progressDialog = null;
        }
    }

    /**
     * Reports the same flag that isActive returns.
     */
    @Override
    public boolean isListenerActive() {
        return active;
    }
}
