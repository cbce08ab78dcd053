/*
 * Runs one sendNextPart call of the shared sender on its own thread and logs any exception instead
 * of letting it end the thread.
 */
package mms;

import ru.calbeto.taxi.driver.media.ErrorLogger;

class SendTask
        implements Runnable {
    final MmsSender outer;

    SendTask(MmsSender sender) {
        outer = sender;
    }

    @Override
    public void run() {
        try {
            outer.sendNextPart();
            return;
        } catch (Exception e) {
            ErrorLogger.log("Ошибка при отправке очередной части MMS", e);
        }
    }
}
