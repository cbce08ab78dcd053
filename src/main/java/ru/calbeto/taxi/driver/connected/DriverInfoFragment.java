/*
 * Shows the driver's balance, score, rating or settlements, name, photo and news, and lets the
 * driver replace the photo. onCreateView fills the views from ServerConfig, and handleEvent later
 * refreshes them from DriverInfo messages and reacts to the server's verdict on an uploaded photo.
 * A new photo goes from onActivityResult, through a Picasso request on a worker thread
 * (BitmapPostRunnable), to uploadPhoto and then FileUploadRequest. Its reply comes back in
 * onRequestCompleted or onRequestFailed and is posted through handler to a helper runnable.
 * photoRequestId and lastLoadRequestId tie each reply to the latest upload or download.
 */
package ru.calbeto.taxi.driver.connected;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import ru.calbeto.messages.AppContext;
import ru.calbeto.messages.DataChangeListener;
import ru.calbeto.messages.EventBus;
import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.observer.PermissionRequest;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.DriverInfo;
import ru.calbeto.taxi.driver.app.PhotoCallback;
import ru.calbeto.taxi.driver.app.PhotoCheckResult;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.DialogUtils;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.FileUtils;
import ru.calbeto.taxi.driver.media.ImageUtils;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.request.RequestUrls;
import ru.calbeto.taxi.driver.request.FileUploadRequest;
import ru.calbeto.taxi.driver.service.ServiceAccessor;
import ru.calbeto.taxi.driver.ui.ContentHost;
import ru.calbeto.taxi.driver.ui.CustomizableContentPanel;
import ru.calbeto.taxi.driver.ui.adapters.TextAdapter;
import ru.calbeto.utils.network.http.BaseRequest;
import ru.calbeto.utils.network.http.RequestListener;
import ru.calbeto.utils.network.http.HttpRequester;
import ru.calbeto.utils.net.http.IdGenerator;
import ru.calbeto.utils.permissions.codes.RequestCodes;

/**
 * The fragment is itself the RequestListener for both the photo upload and the photo download, and
 * tells them apart by request id.
 */
public class DriverInfoFragment
        extends CommandListScreen
        implements RequestListener
{
    /**
     * All four arguments are passed unchanged to CommandListScreen.
     */
    public DriverInfoFragment(CustomizableContentPanel panel, AppContext appContext, PhotoCallback photoCallback, ContentHost contentHost) {
        super(panel, appContext, photoCallback, contentHost);
    }

    /**
     * Codes 44 and 45 are handled here and always return true. Every other message goes to
     * CommandListScreen.handleEvent, and its answer is returned.
     */
    @Override
    public boolean handleEvent(BusMessage msg)
    {
        if(msg.code == 44)
        {
            DriverInfo driverInfo = (DriverInfo) msg.payload;
            // Concatenating with an empty string turns balance into its plain string form,
            // overwriting the value set from ServerConfig in onCreateView.
            balanceText.setText(driverInfo.balance + "");

            // The caption and value rows share one visibility, so they appear or vanish together.
            // The value text is rewritten only when the score is enabled.
            final int scoreVisibility = driverInfo.scoreEnabled ? View.VISIBLE : View.GONE;
            if(driverInfo.scoreEnabled)
                scoreText.setText(TextFormat.formatFixedDigits(driverInfo.score, 1));
            setViewVisibility(scoreCaptionView, scoreVisibility);
            setViewVisibility(scoreView, scoreVisibility);


            // Rating text changes only when both the global switch and this DriverInfo allow it.
            // Otherwise the previous text stays.
            if(ServerConfig.ratingEnabled && driverInfo.hasRating)
                ratingText.setText(driverInfo.rating + "");

            settlementsText.setText(driverInfo.settlements);
            return true;
        }
        else if(msg.code == 45)
        {
            // Statuses other than CONFIRMED and REJECTED still consume the message, but leave the
            // busy state and the views untouched.
            PhotoCheckResult imageLoadResult = (PhotoCheckResult) msg.payload;
            if(imageLoadResult.status == PhotoCheckResult.CONFIRMED)
            {
                // Both verdicts call suspendBusy first, the same call that the upload error paths
                // make.
                suspendBusy();
                // The confirmed photo is read back from the temporary upload file. When
                // photoFileName is set, it is copied to that file so onCreateView can show it later
                // without a download.
                Bitmap photo = BitmapFactory.decodeFile(getActivity().getFileStreamPath(PHOTO_TMP_FILE_NAME).getAbsolutePath());
                if(!TextFormat.isEmptyString(ServerConfig.getInstance().photoFileName))
                    ImageUtils.saveBitmap(photo, getActivity().getFileStreamPath(ServerConfig.getInstance().photoFileName).getAbsolutePath(), false);
                showPhoto(photo);
                navigator.showMessageDialog(getString(R.string.driver_info__foto_confirmed));
            }
            else if(imageLoadResult.status == PhotoCheckResult.REJECTED)
            {
                suspendBusy();
                // REJECTED shows the server's own message text rather than a fixed string.
                navigator.showMessageDialog(imageLoadResult.message);
            }
            return true;
        }
        else
        {
            return super.handleEvent(msg);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("FragmentDriverInfo: onCreateView()");

        // A no-argument Handler binds to the looper of the thread running onCreateView, the UI
        // thread, so every runnable posted later runs there. A new one is made with each new view.
        handler = new Handler();

        // attachToRoot is false because the fragment framework itself attaches the returned view
        // to container.
        rootView = inflater.inflate(R.layout.driver_info_new, container, false);

        noPhotoText = (TextView) rootView.findViewById(R.id.tvDriverInfo_NoPhoto);
        fioText = (TextView) rootView.findViewById(R.id.tv_fio);
        fioView = rootView.findViewById(R.id.fio);
        balanceText = (TextView) rootView.findViewById(R.id.tvDriverInfo_BalanceValue);
        balanceText.setText(ServerConfig.getInstance().balance + "");
        scoreCaptionView = rootView.findViewById(R.id.tvDriverInfo_ScoreCaption);
        scoreView = rootView.findViewById(R.id.score);
        scoreText = (TextView) rootView.findViewById(R.id.tvDriverInfo_ScoreValue);

        // Until DriverInfo arrives, the score row follows ServerConfig's scoreEnabled and score.
        // handleEvent later switches it to scoreEnabled.
        final int scoreVisibility = ServerConfig.getInstance().scoreEnabled ? View.VISIBLE : View.GONE;
        if(ServerConfig.getInstance().scoreEnabled)
        {
            scoreText.setText(TextFormat.formatFixedDigits(ServerConfig.getInstance().score, 1));
            setViewVisibility(scoreCaptionView, View.VISIBLE);
            setViewVisibility(scoreView, View.VISIBLE);

        }else
        {
            setViewVisibility(scoreCaptionView, View.GONE);
            setViewVisibility(scoreView, scoreVisibility);
        }
        // With ratingEnabled off, the rating value, its view and the slash between them are
        // hidden, and the caption below switches to the settlements text.
        ratingText = (TextView) rootView.findViewById(R.id.tvDriverInfo_Rating);
        ratingView = rootView.findViewById(R.id.raiting);
        if(!ServerConfig.ratingEnabled)
        {
            setViewVisibility(ratingView, View.GONE);
            setViewVisibility(ratingText, View.GONE);
            setViewVisibility(rootView.findViewById(R.id.tvDriverInfo_RatingSlash), View.GONE);
        }
        else
        {
            setViewVisibility(ratingView, View.VISIBLE);
            ratingText.setText(ServerConfig.getInstance().rating + "");
        }

        // The caption and settlements views are optional in the layout, hence the null checks.
        // Tapping the caption requests the settlements list, whichever text it shows.
        TextView ratingCaptionView = (TextView) rootView.findViewById(R.id.tvDriverInfo_RatingCaption);
        if(ratingCaptionView != null)
        {
            ratingCaptionView.setText(ServerConfig.ratingEnabled ? R.string.driver_info__rating_caption : R.string.driver_info__settlement_caption);
            ratingCaptionView.setOnClickListener(new SettlementsClickListener(this));

        }

        settlementsText = (TextView) rootView.findViewById(R.id.tvDriverInfo_Settlements);
        if(settlementsText != null)
        {
            settlementsText.setText(ServerConfig.getInstance().settlements);
        }

        // Taps on the photo go through PhotoClickListener to onPhotoClick.
        photoView = (ImageView) rootView.findViewById(R.id.ivDriverInfo_Photo);
        photoView.setOnClickListener(new PhotoClickListener(this));

        context = getActivity();
        // Runs after the fields above are set. This class's override sets buttonBar from the same
        // root before the inherited binding.
        bindViews(rootView);
        // photoFileName names the cached photo file: a cached copy is shown if present, otherwise a
        // download starts. With no name set, the photo view keeps its layout state.
        if(!TextFormat.isEmptyString(ServerConfig.getInstance().photoFileName))
        {
            File photoFile = getActivity().getFileStreamPath(ServerConfig.getInstance().photoFileName);
            if(photoFile.exists())
            {
                showPhoto(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
            }
            else
                loadPhotoFromUrl(ServerConfig.getInstance().photoFileName);

        }
        // Polling is registered only for a positive driverInfoPollSeconds, which PollListener turns into
        // its interval.
        if(ServerConfig.getInstance().driverInfoPollSeconds > 0)
        {
            // active must be true before registering, because PollListener.isFinished reports
            // finished while it is false.
            active = true;
            pollListener = new PollListener(this);

            EventBus.getInstance().register(pollListener);
        }

        // The name row is hidden when driverName is empty.
        if(TextFormat.isEmptyText(ServerConfig.getInstance().driverName))
        {
            setViewVisibility(fioView, View.GONE);
        }
        else
        {
            fioText.setText(ServerConfig.getInstance().driverName);
        }

        // The refresh button is optional. When it is present, it runs refreshInfo.
        View updateButton = rootView.findViewById(R.id.btn__on_line);
        if(updateButton != null)
        {
            updateButton.setOnClickListener(new RefreshClickListener(this));
        }

        // News items are taken from ServerConfig's list at view creation, and the adapter also
        // receives this fragment.
        ListView newsList = (ListView) rootView.findViewById(R.id.list);
        newsList.setAdapter(new NewsListAdapter(DriverInfoFragment.this, getContext(), inflater, ServerConfig.getInstance().getNews()));

        return rootView;
    }

    /**
     * A file in the app's private files directory, reached through getFileStreamPath. uploadPhoto
     * writes each new photo there, and a CONFIRMED verdict reads it back.
     */
    final String PHOTO_TMP_FILE_NAME = "driver_photo_tmp";

    /**
     * Set by uploadPhoto and never cleared, so hasPhoto turns true once an upload attempt reaches
     * that line, whether or not the upload succeeds.
     */
    private File photoFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers go straight to the base class. Only RESULT_OK results are
        // examined here.
        if(resultCode != Activity.RESULT_OK)
        {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Both limits come from ImageUtils, using photoMaxSize and the configured width or height.
        // resize followed by centerInside scales the picture to fit inside maxWidth by maxHeight
        // while keeping its aspect ratio.
        final int maxWidth = ImageUtils.getTargetWidth(ServerConfig.getInstance().photoMaxSize, ServerConfig.getInstance().photoWidth),
                  maxHeight = ImageUtils.getTargetHeight(ServerConfig.getInstance().photoMaxSize, ServerConfig.getInstance().photoHeight);
        switch(requestCode)
        {
            // photo taken with the camera
            case 61186:
            {
                try
                {
                    // 61186 is the code that PhotoSourceDialogListener passes to takePhoto. If no
                    // file exists at cameraPhotoPath, the result is dropped without any message.
                    File imageFile = new File(FileUtils.cameraPhotoPath);
                    if(imageFile.exists())
                    {
                        ExifInterface exif = new ExifInterface(FileUtils.cameraPhotoPath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int rotateAngle = ImageUtils.exifToDegrees(orientation);

                        // The EXIF orientation is turned into degrees and passed negated to
                        // rotate. The request itself is only built here and runs later in
                        // loadPhotoInBackground.
                        loadPhotoInBackground(Picasso.get().load(imageFile).rotate(rotateAngle * -1).resize(maxWidth, maxHeight).centerInside());
                    }
                }
                catch (IOException ioEx)
                {
                    ErrorLogger.show(getString(R.string.error__processing_image_from_camera));
                }
                // Camera and gallery results return without calling super, so the base class never
                // sees these two codes.
                return;
            }
            // image picked from the gallery
            case 61187:
            {
                // 61187 comes from pickFromGallery in PhotoSourceDialogListener. A null Intent
                // carries no image and is dropped.
                if(data == null)
                    return;
                try
                {
                    Uri selectedImageUri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    String picturePath;
                    // The MediaStore DATA column gives a file path for the chosen Uri.
                    // try-with-resources closes the cursor before EXIF is read from that path.
                    try(Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null))
                    {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picturePath = cursor.getString(columnIndex);
                    }

                    ExifInterface exif = new ExifInterface(picturePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int rotateAngle = ImageUtils.exifToDegrees(orientation);

                    loadPhotoInBackground(Picasso.get().load(new File(picturePath)).rotate(rotateAngle * -1).resize(maxWidth, maxHeight).centerInside());
                }
                catch(Exception ioEx)
                {
                    // No cursor or no file path (e.g. a document provider) fails here too; it is
                    // logged rather than shown.
                    ErrorLogger.log(getString(R.string.error__load_photo_failure), ioEx);
                }

                return;
            }
            // Any other request code is passed on unchanged to the base class.
            default:
            {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Id of the pending upload, where 0 means none has started. onRequestCompleted treats only a
     * reply with this id as an upload result.
     */
    long photoRequestId;

    void uploadPhoto(Bitmap b)
    {
        // Cancelling the previous upload first means only the newest photo's reply can match
        // photoRequestId.
        if(photoRequestId != 0)
            HttpRequester.cancel(photoRequestId);

        hideBusy();

        try
        {
            // The temp file is deleted and rewritten, so after a successful save it holds the
            // bitmap most recently passed here.
            photoFile = getActivity().getFileStreamPath(PHOTO_TMP_FILE_NAME);
            if(photoFile.exists())
                photoFile.delete();
            ImageUtils.saveBitmap(b, photoFile.getAbsolutePath(), false);
            // A fresh id is taken before execute, so the callbacks can tell this upload apart from
            // the download and from older uploads.
            photoRequestId = IdGenerator.nextRequestId();
            String uploadUrl = RequestUrls.photoUploadUrl(ServerConfig.serverHost,
                    ServerConfig.httpPort,
                    ServerConfig.getInstance().driverId);
            HttpRequester.execute(new FileUploadRequest(photoRequestId, uploadUrl, this, photoFile.getAbsolutePath()));
        }
        catch (Exception e)
        {
            // suspendBusy sits in the try, with the logging in finally, so the error is logged
            // even if suspendBusy itself throws.
            try
            {
                suspendBusy();
            }
            finally
            {
                ErrorLogger.log(getString(R.string.error__set_driver_photo_prepare), e);
            }
        }

    }

    @Override
    public void onRequestCompleted(final BaseRequest result) {
        // Replies are matched by id, and a reply for neither the current upload nor the current
        // download is ignored. The work is posted to handler so the views are touched on the UI
        // thread.
        if(result.getId() == photoRequestId)
        {
            // The reply is "STATUS\nVALUE"; PhotoResultTask applies it.
            handler.post(new PhotoResultTask(this, new ru.calbeto.utils.net.client.Response(result.getResponse())));
        }
        else if(result.getId() == lastLoadRequestId)
        {
            handler.post(new PhotoLoadRunnable(this, result));
        }
    }

    @Override
    public void onRequestFailed(final BaseRequest result, final String error) {
        // Failures are routed the same way: uploads go to SetPhotoErrorRunnable and downloads to
        // LoadPhotoErrorRunnable, both on the handler's thread.
        if(result.getId() == photoRequestId)
        {
            handler.post(new SetPhotoErrorRunnable(this, error));
        }
        else if(result.getId() == lastLoadRequestId)
        {
            handler.post(new LoadPhotoErrorRunnable(this, error));
        }
    }

    View rootView;
    TextView noPhotoText;
    ImageView photoView;
    TextView fioText;
    View fioView;
    TextView balanceText;
    TextView scoreText;
    TextView ratingText;
    TextView settlementsText;
    View scoreCaptionView;
    View scoreView;
    View ratingView;
    Context context;
    /**
     * Created in onCreateView. Every post from a worker thread or request callback goes through
     * it.
     */
    Handler handler;
    /**
     * Id of the pending photo download. It stays 0 until the first download starts.
     */
    long lastLoadRequestId = 0;
    /**
     * Runs inherited command 0. The message of any exception is shown to the user.
     */
    void refreshInfo()
    {
        try
        {
            runCommand(0);
        }
        catch(Exception ex)
        {
            ErrorLogger.show(ex.getMessage());
        }
    }


    /**
     * Called by PollListener on each timer tick while polling is active.
     */
    void requestDriverInfo()
    {
        ServiceAccessor.getInstance().requestDriverInfo();
    }

    /**
     * Asks the service for list 40. On failure, the exception is logged and its message is shown
     * in a dialog.
     */
    void requestSettlements()
    {
        try
        {
            ServiceAccessor.getInstance().requestList(40);
        }
        catch(Exception ex)
        {
            Logger.log(ex);
            navigator.showMessageDialog(ex.getMessage());
        }
    }

    /**
     * Picasso's get() blocks and may not run on the main thread. So each call starts its own
     * thread, and BitmapPostRunnable posts the bitmap back to uploadPhoto.
     */
    private void loadPhotoInBackground(RequestCreator target)
    {
        Thread bitmapRequestThread = new Thread(new BitmapPostRunnable(this, target));
        bitmapRequestThread.start();
    }

    /**
     * A null bitmap, for example from a missing or undecodable file, swaps in the no-photo text.
     * Otherwise the image is shown and the text hidden. Errors are only logged.
     */
    void showPhoto(Bitmap b)
    {
        try
        {
            if(b == null)
            {
                setViewVisibility(photoView, View.GONE);
                setViewVisibility(noPhotoText, View.VISIBLE);
            }
            else
            {
                setViewVisibility(photoView, View.VISIBLE);
                setViewVisibility(noPhotoText, View.GONE);
                photoView.setImageBitmap(b);
            }
        }
        catch(Exception ex)
        {
            Logger.log(ex);
        }
    }

    void onPhotoClick()
    {
        try
        {
            // The photo can only be changed when photoChangeEnabled is set and the server is ready.
            if(!ServerConfig.photoChangeEnabled)
                return;
            if(!checkServerReady())
                return;
            askPhotoSource();
        }
        catch(Exception ioEx)
        {
            ErrorLogger.log(getString(R.string.error__driver_info__on_click_no_photo), ioEx);
        }
    }

    /**
     * httpPort goes into both photo URLs. When it is empty no URL can be built, so the user is
     * told and nothing is sent.
     */
    private boolean checkServerReady()
    {
        if(TextFormat.isEmptyString(ServerConfig.httpPort))
        {
            navigator.showMessageDialog(getString(R.string.error__driver_photo_server_not_ready));
            return false;
        }
        return true;
    }

    /**
     * The download address is built from serverHost, httpPort and driverId. Any earlier download
     * is cancelled before the server check, so it is dropped even when no new one starts.
     */
    private void loadPhotoFromUrl(String url)
    {
        if(lastLoadRequestId != 0)
        {
            HttpRequester.cancel(lastLoadRequestId);
        }
        if(!checkServerReady())
        {
            return;
        }
        hideBusy();
        try
        {
            lastLoadRequestId = IdGenerator.nextRequestId();

            BaseRequest loadRequest = new BaseRequest
                    (
                            lastLoadRequestId,
                            RequestUrls.photoDownloadUrl
                            (
                                    ServerConfig.serverHost,
                                    ServerConfig.httpPort,
                                    ServerConfig.getInstance().driverId
                            ),
                            this
                    );

            // Set before execute. PhotoLoadRunnable later reads this reply through getResponseData
            // and decodes the bytes as an image.
            loadRequest.rawResponse = true;

            HttpRequester.execute(loadRequest);
        }
        catch(Exception ex)
        {
            // If building or sending the request throws, suspendBusy runs and the error is logged.
            suspendBusy();
            ErrorLogger.log(getString(R.string.error__driver_photo_prepare_loading), ex);
        }
    }

    void askPhotoSource()
    {

        try
        {
            // All three permissions must already be granted. If any is missing, a
            // PermissionRequest is posted instead and this method opens no dialog.
            if
                    (
                            android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                    android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                    android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    )
            {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

                // The order matters, because PhotoSourceDialogListener treats item 0 as the camera
                // and item 1 as the gallery.
                List<String> sources = new Vector<String>();
                sources.add(getString(R.string.image_source__camera));
                sources.add(getString(R.string.image_source__gallery));
                TextAdapter adapter = new TextAdapter(getActivity(), sources);

                // A checked index of -1 leaves no item preselected. List taps and the Cancel
                // button both go to dialogListener.
                builder.setSingleChoiceItems(adapter, -1, dialogListener);
                builder.setNegativeButton(R.string.command_cancel, dialogListener);

                final android.support.v7.app.AlertDialog dialog = builder.create();

                dialog.show();
                DialogUtils.applyDialogStyle(getActivity(), dialog, true);
            }
            else
            {

                MessageBus.post(new PermissionRequest(RequestCodes.next(),
                        new String[]
                                {
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA
                                },
                        getActivity().getString(R.string.request_permission_for__storage_and_photo), null)
                );
            }
        }
        catch(Exception ex)
        {
            ErrorLogger.show(ex.getMessage());
        }
    }


    DataChangeListener pollListener;
    /**
     * True while the view is shown; the poll ends once it is false.
     */
    boolean active;

    @Override
    public void onDestroyView()
    {
        active = false;
        // A view created again registers a new listener, which would set this one going again.
        EventBus.getInstance().unregister(pollListener);
        super.onDestroyView();
    }
    /**
     * One listener per fragment, created with the fragment and shared by every source dialog it
     * opens.
     */
    DialogInterface.OnClickListener dialogListener = new PhotoSourceDialogListener(this);



    @Override
    protected void bindViews(View convertView)
    {
        // buttonBar is assigned before the inherited bindViews runs.
        buttonBar = (LinearLayout) convertView.findViewById(R.id.cl_ll_buttons);
        super.bindViews(convertView);
    }

    /**
     * This layout gives the base class neither button, so both lookups return null.
     */
    @Override
    protected View findButtonOne(View convertView) {
        return null;
    }

    @Override
    protected View findButtonTwo(View convertView) {
        return null;
    }

    /**
     * True once uploadPhoto has set photoFile, not when a photo is shown or cached.
     */
    public boolean hasPhoto()
    {
        return photoFile != null;
    }
}
