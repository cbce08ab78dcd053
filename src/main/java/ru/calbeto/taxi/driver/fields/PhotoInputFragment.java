/*
 * A registration step that attaches a photo to a PhotoField from the camera or the gallery. The
 * button listeners call requestCameraPermission or requestGalleryPermission. If permissions are
 * missing, those methods post a PermissionRequest on the MessageBus and remember its code in
 * pendingRequestCode, and handleEvent resumes the flow when the matching PermissionResult arrives.
 * Otherwise ImageUtils starts an activity with request code 61186 (camera) or 61187 (gallery).
 * onActivityResult then builds a rotated, resized Picasso request, which loadImage runs on a
 * background thread. showImage switches between the photo and the no-photo label.
 */
package ru.calbeto.taxi.driver.fields;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.MessageBus;
import ru.calbeto.observer.PermissionRequest;
import ru.calbeto.observer.PermissionResult;
import ru.calbeto.taxi.driver.activity.ActivityBase;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.taxi.driver.media.DialogUtils;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.FileUtils;
import ru.calbeto.taxi.driver.media.ImageUtils;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.ui.adapters.TextAdapter;
import ru.calbeto.utils.permissions.codes.RequestCodes;

public final class PhotoInputFragment extends RegisterStepFragment
{
    // request code of the pending permission request
    int pendingRequestCode = 0;
    /**
     * Created in onCreateView on the UI thread; handleEvent posts the gallery opening to it after
     * a permission grant.
     */
    Handler handler;

    /**
     * Must be set through setPhotoConfig before onCreateView runs, because onCreateView and later
     * handlers read it without a null check.
     */
    PhotoField photoConfig;

    ImageView photoView;
    View noPhotoView;

    // prompt for the source of the photo
    DialogInterface.OnClickListener sourceListener = new ImageSourceDialogListener(this);

    /**
     * Attached as the sender of every PermissionRequest this fragment posts.
     */
    Class targetClass;

    public PhotoInputFragment(Class targetClass)
    {
        this.targetClass = targetClass;
    }

    /**
     * The argument only decides which view is visible; the image drawn is the one
     * photoConfig.getPhoto() returns. Any exception is logged rather than thrown.
     */
    void showImage(Bitmap bitmap)
    {
        try
        {
            if (bitmap == null) {
                photoView.setVisibility(View.GONE);
                noPhotoView.setVisibility(View.VISIBLE);
            } else {
                photoView.setVisibility(View.VISIBLE);
                noPhotoView.setVisibility(View.GONE);
                photoView.setImageBitmap(photoConfig.getPhoto());
            }
        } catch (Exception ex)
        {
            Logger.log(ex);
        }
    }

    /**
     * The request comes fully built (source, rotation and size) from onActivityResult;
     * BitmapLoadRunnable receives the fragment so it can report back.
     */
    private void loadImage(RequestCreator target)
    {
        // runs the load off the UI thread
        Thread t = new Thread(new BitmapLoadRunnable(this, target));
        t.start();
    }

    /**
     * If READ_EXTERNAL_STORAGE is missing, the method returns without opening the gallery.
     * handleEvent opens the gallery later, once the matching result reports a grant.
     */
    final void requestGalleryPermission()
    {
        try
        {
            boolean permitted = true;
            // Verify storage access
            if (ContextCompat.checkSelfPermission(
                getActivity(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // A fresh code on each request means handleEvent accepts only the result of the
                // latest one.
                pendingRequestCode = RequestCodes.next();
                PermissionRequest request = new PermissionRequest(
                    pendingRequestCode,
                    new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE },
                    getString(R.string.request_permission_for__storage),
                    null);

                request.sender = targetClass;
                MessageBus.post(request);
                permitted = false;
            }

            if (permitted)
            {
                // 61187: gallery request code
                ImageUtils.pickFromGallery(this, 61187);
            }
        } catch (Exception ex) {
            ErrorLogger.show(getString(R.string.error__get_image_from_gallery), ex);
        }
    }

    // Make a photo
    final void requestCameraPermission()
    {
        // All three permissions are needed; if any one is missing, all three are requested
        // together and the camera waits for handleEvent.
        try
        {
            boolean permitted = true;
            if ((ContextCompat.checkSelfPermission(
                    getActivity(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(
                    getActivity(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(
                    getActivity(),
                    android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED))
            {
                pendingRequestCode = RequestCodes.next();
                PermissionRequest request = new PermissionRequest(
                    pendingRequestCode,
                    new String[] {
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.CAMERA },
                    getString(R.string.request_permission_for__storage_and_photo),
                    null);
                request.sender = targetClass;
                MessageBus.post(request);
                permitted = false;
            }

            // The cast requires the hosting activity to be an ActivityBase; otherwise the
            // ClassCastException is caught below and shown as a camera error.
            if (permitted)
            {
                // 61186: camera request code
                ImageUtils.takePhoto(this, 61186, (ActivityBase) getActivity());
            }
        } catch (Exception ex) {
            ErrorLogger.show(getString(R.string.error__get_image_from_camera), ex);
        }
    }

    // prompt for the source of the photo
    final void showImageSourceDialog()
    {
        // An optional field goes straight to the camera, matching onCreateView hiding the gallery
        // button. A required field offers both sources.
        if (!photoConfig.required)
        {
            requestCameraPermission();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            List<String> src = new Vector<>();
            src.add(getString(R.string.image_source__camera));
            src.add(getString(R.string.image_source__gallery));
            // -1 leaves no item preselected; the same sourceListener receives both the item taps
            // and the cancel button.
            builder.setSingleChoiceItems(new TextAdapter(getActivity(), src), -1, sourceListener);
            builder.setNegativeButton(R.string.command_cancel, sourceListener);

            AlertDialog dialog = builder.create();
            dialog.show();
            // The style is applied after show(), once the dialog has been created.
            DialogUtils.applyDialogStyle(getActivity(), dialog, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // photoConfig is read here, so setPhotoConfig must already have been called.
        View content = inflater.inflate(R.layout.frame__self_register__photo, container, false);
        bindButtons(content, photoConfig);

        noPhotoView = content.findViewById(R.id.tvNoPhoto);
        photoView = (ImageView) content.findViewById(R.id.ivPhoto);

        this.handler = new Handler();

        // hide the gallery button when the field is optional
        if (!photoConfig.required) {
            setViewVisibility(content.findViewById(R.id.btnSelectFromGalleryContainer), View.GONE);
        }

        // no photo label
        if (!TextFormat.isEmptyText(photoConfig.hint))
        {
            // This is the same tvNoPhoto view as noPhotoView, so the hint becomes the text of the
            // clickable no-photo label.
            TextView textView = (TextView) content.findViewById(R.id.tvNoPhoto);
            textView.setText(photoConfig.hint);
        }

        // Make a photo
        content.findViewById(R.id.btnMakePhoto).setOnClickListener(new TakePhotoListener(this));

        // Browsing images in gallery
        content.findViewById(R.id.btnSelectFromGallery).setOnClickListener(new GalleryClickListener(this));
        noPhotoView.setOnClickListener(new NoPhotoClickListener(this));

        photoView.setOnClickListener(new PhotoViewClickListener(this));

        content.findViewById(R.id.btnCancel).setOnClickListener(new PhotoCancelListener(this));

        content.findViewById(R.id.btnReady).setOnClickListener(new PhotoReadyListener(this));

        // Sets the initial state: the stored photo if there is one, otherwise the no-photo label.
        showImage(photoConfig.getPhoto());

        return content;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only successful results are handled here. Cancelled picks and unknown request codes fall
        // through to super.onActivityResult.
        if (resultCode == Activity.RESULT_OK)
        {
            // Both target sizes are derived by ImageUtils from minLength, paired with maxLength
            // for the width and with code for the height.
            int maxWidth = ImageUtils.getTargetWidth(photoConfig.minLength, photoConfig.maxLength);
            int maxHeight = ImageUtils.getTargetHeight(photoConfig.minLength, photoConfig.code);

            switch (requestCode)
            {
            case 61186: // camera
                try
                {
                    // The camera writes to the path held in FileUtils.cameraPhotoPath. If no file
                    // is there, nothing is loaded and no error is shown.
                    File photoFile = new File(FileUtils.cameraPhotoPath);

                    if (photoFile.exists())
                    {
                        ExifInterface exif = new ExifInterface(FileUtils.cameraPhotoPath);
                        // 1 is used when the image has no orientation tag; the degrees from
                        // exifToDegrees are negated before being passed to rotate().
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                        orientation = ImageUtils.exifToDegrees(orientation) * -1;
                        loadImage(Picasso.get()
                            .load(photoFile)
                            .rotate(orientation)
                            .resize(maxWidth, maxHeight)
                            .centerInside());
                    }
                }
                catch (IOException e)
                {
                    // An unreadable EXIF block aborts the load and only a generic message is
                    // shown.
                    ErrorLogger.show(getString(R.string.error__processing_image_from_camera));
                }

                // Returning here keeps handled results away from super.onActivityResult.
                return;
            case 61187: // gallery
                // A null Intent from the gallery is ignored without any message.
                if (data != null)
                {
                    try
                    {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        String picturePath;
                        // try-with-resources closes the cursor before the file is opened. The path
                        // is read from the DATA column of the first row.
                        try (Cursor cursor = getActivity().getContentResolver()
                            .query(selectedImage, filePathColumn, null, null, null))
                        {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        }

                        ExifInterface exif = new ExifInterface(picturePath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                        orientation = ImageUtils.exifToDegrees(orientation) * -1;
                        loadImage(Picasso.get()
                            .load(new File(picturePath))
                            .rotate(orientation)
                            .resize(maxWidth, maxHeight)
                            .centerInside());
                    } catch (Exception e) {
                        // No cursor or no file path (e.g. a document provider) is shown as well.
                        ErrorLogger.show(getString(R.string.error__load_photo_failure), e);
                    }
                }
                return;

            default:
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setPhotoConfig(PhotoField config)
    {
        this.photoConfig = config;
    }

    @Override
    public boolean handleEvent(BusMessage message)
    {
        boolean handled = false;

        switch (message.code)
        {
        // Results carrying another request code are not handled here and go on to
        // super.handleEvent.
        case 60: // permissions result
            PermissionResult permissionResult = (PermissionResult) message;
            if (permissionResult.requestCode == pendingRequestCode)
            {
                boolean granted = false;
                // A null or empty grant array counts as a denial, as does any single entry that is
                // not PERMISSION_GRANTED.
                if ((permissionResult.grantResults != null) && (permissionResult.grantResults.length > 0))
                {
                    granted = true;
                    for (int i=0; i< permissionResult.grantResults.length; i++)
                    {
                        if (permissionResult.grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        {
                            granted = false;
                            break;
                        }
                    }
                }
                if (granted)
                {
                    // Posted to the handler rather than run inline; the camera request asks for three permissions.
                    if (permissionResult.permissions != null && permissionResult.permissions.length > 1) {
                        // More than one permission identifies the camera request.
                        // requestCameraPermission re-checks all three permissions and, now that
                        // they are granted, starts the camera.
                        requestCameraPermission();
                    } else {
                        // A single permission identifies the gallery request, which is opened
                        // through GalleryRunnable on the UI handler.
                        handler.post(new GalleryRunnable(this));
                    }
                    handled = true;
                } else {
                    // A denial is reported by posting a bus message with code 9 and the denied
                    // text; no retry follows.
                    MessageBus.post(new BusMessage(9, getString(R.string.request_permission_result__denied)));
                    handled = true;
                }
            }
            break;
        case 58: // a photo field was updated
            PhotoField field = (PhotoField) message.payload;
            // The payload is matched to this field by title, ignoring case, and the view is
            // redrawn from photoConfig rather than from the payload.
            if ((field != null) && (field.title.equalsIgnoreCase(photoConfig.title)))
            {
                showImage(photoConfig.getPhoto());
                handled = true;
            }
            break;
        default:
        }
        // Anything not handled above is offered to the superclass.
        return (handled || super.handleEvent(message));
    }
}
