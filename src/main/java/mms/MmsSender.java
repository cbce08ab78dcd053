/*
 * Sends messages of images and comments in fixed-size parts. Progress is kept in persistent
 * settings so sending can resume after a restart or reconnect. sendMms turns each image into JPEG
 * chunks plus an optional comment part, writes each one to a file and appends a queue entry.
 * sendNextPart reads the first usable entry's current part and hands it to the callback, and the
 * sending flag makes later sends wait for its confirmation. onPartSent advances or drops the entry
 * and starts the next send on a new thread, while start and onConnectionChanged reset the first
 * entry to part zero. queueLock guards the queue setting and dirLock guards the cached directory
 * path.
 */
package mms;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.calbeto.mms.ConnectionListener;
import ru.calbeto.client.packet.MmsPacket;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.media.ErrorLogger;
import ru.calbeto.taxi.driver.media.FileUtils;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

public class MmsSender implements ConnectionListener {
    /**
     * Single shared sender, created on first use by getInstance.
     */
    static MmsSender instance;
    /**
     * Cached directory path; empty until getMmsDir resolves it.
     */
    static String mmsDir = "";
    static final Object queueLock = new Object();
    static Object dirLock = new Object();
    NotificationManager notificationManager;
    MmsCallback listener;
    Context context;
    /**
     * 15360 bytes is 15 KiB, the largest size of one image chunk.
     */
    final int partSize = 15360;
    /**
     * Last id handed out; start reloads it from setting 202.
     */
    int sequence = 0;
    /**
     * Set when a part is handed to the callback and cleared by its confirmation or a restore;
     * sendNextPart and start do nothing while it is set.
     */
    boolean sending = false;
    List notificationIds = new ArrayList();

    private MmsSender() {
    }

    public static synchronized MmsSender getInstance() {
        if (instance == null) {
            instance = new MmsSender();
        }
        return instance;
    }

    private void showSendingProgress(int id, int part, int total) {
        MmsCallback callback = listener;
        long now = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder().append("отправлено ");
        // Percentage uses integer math: after part 2 of 8, (3 × 100) / 8 gives 37%. A zero total
        // divides by sent instead, giving 100%.
        int sent = part + 1;
        callback.showNotification(id, R.drawable.mms, "Отправка бесплатной MMS", now,
                builder.append(sent * 100 / (total != 0 ? total : sent)).append("%").toString());
    }

    // The queue (setting 203) holds entries "id;part;name1,name2,..." separated by '#'
    private void appendToQueue(String entry) {
        // An empty entry is ignored and does not trigger a send.
        if (TextUtils.isEmpty(entry)) {
            return;
        }
        synchronized (queueLock) {
            String queue = ServerConfig.getInstance().getSettings(context).getString(203, "");
            // The first entry is stored without a leading '#'.
            String updated = !TextUtils.isEmpty(queue) ? queue + "#" + entry : entry;
            ServerConfig.getInstance().getSettings(context).setString(203, updated);
        }
        // Called after the lock is released; the call does nothing if a part is already waiting
        // for confirmation.
        sendNextPart();
    }

    /**
     * Rebuilds the queue without any entry whose id matches, keeping the others in order, then
     * cancels that id's notification outside the lock.
     */
    private void removeFromQueue(int id) {
        synchronized (queueLock) {
            String queue = ServerConfig.getInstance().getSettings(context).getString(203, "");
            String updated = "";
            if (!TextUtils.isEmpty(queue)) {
                String[] entries = TextUtils.split(queue, "#");
                updated = "";
                for (int index = 0; index < entries.length; index++) {
                    if (id != Integer.parseInt(TextUtils.split(entries[index], ";")[0])) {
                        if (TextUtils.isEmpty(updated)) {
                            updated = entries[index];
                        } else {
                            updated = updated + "#" + entries[index];
                        }
                    }
                }
            }
            ServerConfig.getInstance().getSettings(context).setString(203, updated);
        }
        cancelNotification(id);
    }

    /**
     * Runs FileUtils.clearDirectory on the MMS directory, then makes sure the directory exists;
     * any failure, including a missing storage directory, is only logged.
     */
    private void createMmsDir() {
        try {
            FileUtils.clearDirectory(getMmsDir());
            File dir = new File(getMmsDir());
            if ((!dir.exists()) && (!dir.mkdir())) {
                throw new Exception("Не могу создать папку для MMS: " + dir.getAbsolutePath());
            }
        } catch (Exception e) {
            ErrorLogger.logWarning("Не удалось почистить кэш файлов с данными MMS", e);
        }
    }

    /**
     * Resolves the path once and caches it, creating the folders under external storage as needed.
     * Until this succeeds, every call tries again and throws on missing storage or a failed mkdir.
     */
    private String getMmsDir() throws Exception {
        synchronized (dirLock) {
            if (TextUtils.isEmpty(mmsDir)) {
                File storageDir = Environment.getExternalStorageDirectory();
                if (storageDir == null) {
                    throw new Exception("Отсутствует доступ к карте памяти");
                }
                File appDir = new File(storageDir.getAbsolutePath() + "/acme");
                // exists is checked first because mkdir also returns false for a directory that is
                // already there.
                if ((!appDir.exists()) && (!appDir.mkdir())) {
                    throw new Exception("Не могу создать папку для MMS: " + appDir.getAbsolutePath());
                }
                File dir = new File(appDir.getAbsolutePath() + "/mms");
                if ((!dir.exists()) && (!dir.mkdir())) {
                    throw new Exception("Не могу создать папку для MMS: " + dir.getAbsolutePath());
                }
                mmsDir = dir.getAbsolutePath();
            }
            return mmsDir;
        }
    }

    /**
     * Synchronized so concurrent sendMms calls get distinct ids. Saved to setting 202, so ids
     * continue after a restart.
     */
    private synchronized int nextSequence() {
        sequence += 1;
        ServerConfig.getInstance().getSettings(context).putInt(202, sequence);
        return sequence;
    }

    // Restarts the first queued MMS from its first part
    private void restoreQueue() {
        // Cleared so that the send started below is not skipped by sendNextPart.
        sending = false;
        synchronized (queueLock) {
            String queue = ServerConfig.getInstance().getSettings(context).getString(203, "");
            if (!TextUtils.isEmpty(queue)) {
                // Entry fields are id;part;partList. Only the first entry is reset to part 0, and
                // everything after the first '#' is kept as it is.
                String[] fields = TextUtils.split(TextUtils.split(queue, "#")[0], ";");
                int id = Integer.parseInt(fields[0]);
                Integer.parseInt(fields[0]);
                String partList = fields[2];
                TextUtils.split(partList, ",");
                int separator = queue.indexOf("#");
                String updated;
                if (separator > 0) {
                    String rest = queue.substring(separator + 1);
                    updated = String.format("%s#%s", buildQueueEntry(id, 0, partList), rest);
                } else {
                    updated = buildQueueEntry(id, 0, partList);
                }
                ServerConfig.getInstance().getSettings(context).setString(203, updated);
                // The send runs on a new thread while this one still holds queueLock; sendNextPart
                // does not take that lock.
                startSendThread();
            }
        }
    }

    /**
     * Names carry the packet fields in a fixed order: id 5, type 0, 2 items, item 0, 3 parts,
     * chunk 1 and overall part 1 give 5_0_2_0_3_1_1.bin, which sendNextPart splits back by
     * position.
     */
    String buildPartName(int id, int type, int itemCount, int itemIndex, int itemParts, int chunkIndex, int partIndex) {
        return String.format("%d_%d_%d_%d_%d_%d_%d.bin", new Object[]{Integer.valueOf(id), Integer.valueOf(type), Integer.valueOf(itemCount), Integer.valueOf(itemIndex), Integer.valueOf(itemParts), Integer.valueOf(chunkIndex), Integer.valueOf(partIndex)});
    }

    /**
     * For example, id 5 at part 0 with two files gives "5;0;a.bin,b.bin".
     */
    String buildQueueEntry(int id, int part, String partList) {
        return String.format("%d;%d;%s", new Object[]{Integer.valueOf(id), Integer.valueOf(part), partList});
    }

    void cancelNotification(int id) {
        notificationManager.cancel(id);
        notificationIds.remove(Integer.valueOf(id));
    }

    /**
     * Finds the entry by id and either drops it or stores part + 1, then starts the next send. If
     * no entry matches, the queue is unchanged but a send still starts.
     */
    public void onPartSent(int mmsId, int part) {
        sending = false;
        synchronized (queueLock) {
            String queue = ServerConfig.getInstance().getSettings(context).getString(203, "");
            if (!TextUtils.isEmpty(queue)) {
                String[] entries = TextUtils.split(queue, "#");
                for (int index = 0; index < entries.length; index++) {
                    String[] fields = TextUtils.split(entries[index], ";");
                    int id = Integer.parseInt(fields[0]);
                    if (id == mmsId) {
                        String partList = fields[2];
                        String[] parts = TextUtils.split(partList, ",");
                        // With 3 parts, confirming part 1 stores part 2, while confirming part 2
                        // makes nextPart equal to the part count.
                        int nextPart = part + 1;
                        String updated;
                        // The confirmed part was the last one, so the entry is dropped. When it
                        // was the only entry, the queue is emptied, the file directory is cleared
                        // unless sendMms has taken a newer id and may be writing its files, and no
                        // further send starts.
                        if (parts.length == nextPart) {
                            cancelNotification(id);
                            if (entries.length == 1) {
                                ServerConfig.getInstance().getSettings(context).setString(203, "");
                                synchronized (this) {
                                    if (mmsId == sequence)
                                        createMmsDir();
                                }
                                return;
                            }
                            updated = queue.substring(queue.indexOf("#") + 1);
                        } else {
                            int dot = parts[0].indexOf(".");
                            TextUtils.split(parts[0].substring(0, dot), "_");
                            // Example: after part 0 of 4 is confirmed, the notification shows 25%.
                            showSendingProgress(id, part, parts.length);
                            int separator = queue.indexOf("#");
                            if (separator > 0) {
                                String rest = queue.substring(separator + 1);
                                // The entry is rebuilt with the next part index at the front of
                                // the queue, followed by everything after the first '#'.
                                updated = String.format("%s#%s", buildQueueEntry(mmsId, nextPart, partList), rest);
                            } else {
                                updated = buildQueueEntry(mmsId, nextPart, partList);
                            }
                        }
                        ServerConfig.getInstance().getSettings(context).setString(203, updated);
                        break;
                    }
                }
            }
            // Also reached when the queue is empty or no entry matched; the new thread then finds
            // the next part or nothing to do.
            startSendThread();
        }
    }

    /**
     * Does nothing while a part is waiting for confirmation, so the callback and context cannot be
     * swapped mid-send. Context must be set before anything here reads the settings.
     */
    public void start(Context appContext, MmsCallback callback) {
        if (sending) {
            return;
        }
        listener = callback;
        context = appContext;
        sequence = ServerConfig.getInstance().getSettings(context).getInt(202, 0);
        // The sender registers itself here; its isListenerActive already returns true because
        // context was set above.
        listener.attach(this);
        notificationManager = listener.getNotificationManager();
        restoreQueue();
    }

    // Splits every image into parts of partSize bytes plus one part for the comment,
    // writes the parts to files and queues them for sending
    public void sendMms(ArrayList items) {
        try {
            // The id is taken before any file is written so that every part name carries it.
            int mmsId = nextSequence();
            StringBuffer partNames = new StringBuffer();
            Iterator iterator = items.iterator();
            int partIndex = 0;
            int itemIndex = 0;
            while (iterator.hasNext()) {
                Map item = (Map) iterator.next();
                Bitmap image = (Bitmap) item.get("image");
                String comment = (String) item.get("comment");
                byte[] imageData = null;
                if (image != null) {
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Quality 100. On an IOException the image is left out, and only the
                        // comment part, if any, is written.
                        image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        imageData = stream.toByteArray();
                        stream.close();
                    } catch (IOException e) {
                        ErrorLogger.logWarning("Ошибка при подкотовке MMS", e);
                    }
                }
                int itemParts;
                if (imageData != null) {
                    // Ceiling of length / partSize, plus one for a comment: 40000 bytes gives two
                    // full chunks and one of 9280 bytes, so 3, or 4 with a comment. Without image
                    // data this stays 0 even when a comment part follows.
                    itemParts = imageData.length / partSize;
                    if (imageData.length % partSize > 0) {
                        itemParts++;
                    }
                    if (!TextUtils.isEmpty(comment)) {
                        itemParts++;
                    }
                } else {
                    itemParts = 0;
                }
                int chunkIndex = 0;
                if (imageData != null) {
                    int offset = 0;
                    // The strict > leaves the last chunk to the block below even when it is
                    // exactly partSize long: 30720 bytes gives one chunk here and one of 15360
                    // below.
                    while (imageData.length > offset + partSize) {
                        byte[] chunk = new byte[partSize];
                        System.arraycopy(imageData, offset, chunk, 0, chunk.length);
                        // partIndex counts parts across all items, while chunkIndex counts them
                        // within this item.
                        String name = buildPartName(mmsId, 0, items.size(), itemIndex, itemParts, chunkIndex, partIndex);
                        partIndex++;
                        if (chunkIndex > 0 || itemIndex > 0) {
                            partNames.append(',');
                        }
                        partNames.append(name);
                        FileUtils.writeFile(getMmsDir(), name, chunk);
                        chunkIndex++;
                        offset += partSize;
                    }
                    if (imageData.length - offset > 0) {
                        byte[] chunk = new byte[imageData.length - offset];
                        System.arraycopy(imageData, offset, chunk, 0, imageData.length - offset);
                        String name = buildPartName(mmsId, 0, items.size(), itemIndex, itemParts, chunkIndex, partIndex);
                        partIndex++;
                        if (chunkIndex > 0 || itemIndex > 0) {
                            partNames.append(',');
                        }
                        partNames.append(name);
                        FileUtils.writeFile(getMmsDir(), name, chunk);
                        chunkIndex++;
                    }
                }
                if (!TextUtils.isEmpty(comment)) {
                    // Type 1 marks a comment. chunkIndex now equals the number of image chunks, so
                    // the comment is numbered after them.
                    String name = buildPartName(mmsId, 1, items.size(), itemIndex, itemParts, chunkIndex, partIndex);
                    partIndex++;
                    if (chunkIndex > 0 || itemIndex > 0) {
                        partNames.append(',');
                    }
                    partNames.append(name);
                    FileUtils.writeFile(getMmsDir(), name, ByteReader.getBytes(comment, true));
                }
                itemIndex++;
            }
            // Empties the caller's list once every part is on disk.
            items.clear();
            System.gc();
            String names = partNames.toString();
            String entry = buildQueueEntry(mmsId, 0, names);
            TextFormat.split(names, ",", true);
            // The queue entry is added only after every file is written; appendToQueue then starts
            // a send if none is waiting for confirmation.
            appendToQueue(entry);
        } catch (Exception e) {
            // Any failure before this point, such as no storage, is logged and nothing is queued.
            ErrorLogger.log("Ошибка при отправке бесплатной MMS", e);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if (connected) {
            restoreQueue();
        }
    }

    /**
     * Connection changes matter once start has given the sender its context.
     */
    @Override
    public boolean isListenerActive() {
        return context != null;
    }

    /**
     * Sends the current part of the first non-empty entry. If the entry has no part list or its
     * index is past the end, or its file reads as null, the entry is removed and a new thread
     * tries the next one. A failed read or parse is logged and the entry stays for a later call.
     */
    protected void sendNextPart() {
        if (sending) {
            return;
        }
        String queue = ServerConfig.getInstance().getSettings(context).getString(203, "");
        if (!TextUtils.isEmpty(queue)) {
            String[] entries = TextUtils.split(queue, "#");
            for (int index = 0; index < entries.length; index++) {
                if (!TextUtils.isEmpty(entries[index])) {
                    String[] fields = TextUtils.split(entries[index], ";");
                    int id = Integer.parseInt(fields[0]);
                    int part = Integer.parseInt(fields[1]);
                    String partList = fields[2];
                    if (!TextUtils.isEmpty(partList)) {
                        String[] parts = TextUtils.split(partList, ",");
                        // part is the index of the next unconfirmed name in the list.
                        if (parts != null && parts.length > part) {
                            String name = parts[part];
                            try {
                                byte[] data = FileUtils.readFile(getMmsDir(), name);
                                if (data == null) {
                                    removeFromQueue(id);
                                    startSendThread();
                                    return;
                                }
                                // Drops the extension and splits on '_' to get back the fields
                                // buildPartName wrote.
                                name = name.substring(0, name.indexOf("."));
                                String[] nameFields = TextUtils.split(name, "_");
                                MmsPacket packet = new MmsPacket(id, Integer.parseInt(nameFields[2]), Integer.parseInt(nameFields[3]),
                                        Integer.parseInt(nameFields[4]), Integer.parseInt(nameFields[5]), Byte.parseByte(nameFields[1]),
                                        Integer.parseInt(nameFields[6]), data);
                                // Set before the send, so a confirmation that comes back before
                                // sendPart returns is not overwritten. Cleared again by onPartSent
                                // or restoreQueue.
                                sending = true;
                                listener.sendPart(packet);
                                return;
                            } catch (Exception e) {
                                ErrorLogger.logWarning("Не удалось отправить часть MMS: " + name, e);
                                return;
                            }
                        }
                    }
                    removeFromQueue(id);
                    startSendThread();
                    return;
                }
            }
        }
    }

    /**
     * Each call starts a new thread, so sends and the callbacks they make run off the calling
     * thread.
     */
    protected void startSendThread() {
        new Thread(new SendTask(this)).start();
    }
}
