/*
 * Runnable that aborts the service's connection attempt; a failure is shown to the user through
 * showError with the exception message appended, not rethrown.
 */
package ru.calbeto.taxi.driver.service;

/**
 * Задача отмены процесса подключения.
 */
class CancelConnectTask implements Runnable {

    private final TaxiService service;

    CancelConnectTask(TaxiService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.abortConnecting();
        } catch (Exception e) {
            service.showError("Отмена подключения не удалась: " + e.getMessage());
        }
    }
}
