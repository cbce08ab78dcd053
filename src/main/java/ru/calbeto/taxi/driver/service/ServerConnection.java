/*
 * Runs one TCP session on its own thread: run connects, tells the service once the socket is open,
 * then loops reading whole frames and hands each one, header included, to the service. When the
 * loop ends for any reason, finally closes the socket and reports a loss only if the socket had
 * been open. Other threads write through the synchronized send and stop the session with close. A
 * Thread runs only once, so each attempt needs a new instance.
 */
package ru.calbeto.taxi.driver.service;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import ru.calbeto.taxi.driver.media.ByteReader;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.utils.common.settings.ServerAddress;

/**
 * Постоянное TCP-подключение к серверу: читает целые кадры ('*' - длина в 2 байтах, '+' - в 4)
 * и отдаёт их сервису.
 */
class ServerConnection extends Thread {

    private final TaxiService service;
    private final ServerAddress address;
    private Socket socket;
    private OutputStream out;
    /**
     * Written by the reader thread and by close and read from other threads, hence volatile; true
     * only between a finished connect and close.
     */
    private volatile boolean active;
    private volatile boolean running;

    ServerConnection(TaxiService service, ServerAddress address) {
        this.service = service;
        this.address = address;
    }

    /**
     * Сокет открыт, кадры можно отправлять.
     */
    boolean isActive() {
        return active;
    }

    /**
     * Поток подключения ещё работает (подключается или читает).
     */
    boolean isRunning() {
        return running;
    }

    @Override
    public synchronized void start() {
        // Set before the thread starts, so isRunning is already true when start returns, before
        // run is scheduled.
        running = true;
        super.start();
    }

    @Override
    public void run() {
        try {
            socket = new Socket();
            // Connect waits at most 15 s; a failure reaches finally with active still false, so no
            // loss is reported.
            socket.connect(new InetSocketAddress(address.host, address.port), 15 * 1000);
            out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            active = true;
            service.onConnectionOpened(this);

            while (running) {
                // Сервер обязан присылать что-нибудь (хотя бы ответ на пинг) чаще двух таймаутов пинга
                socket.setSoTimeout(2 * TaxiService.pingTimeout);
                // Reads the frame start marker, or -1 when the server closed the stream, which
                // ends the loop without an error.
                int start = in.read();
                if (start < 0) {
                    break;
                }
                // The marker fixes the width of the length: '*' gives 2 bytes, '+' gives 4, and
                // any other byte is an error that drops the session.
                int lengthSize = start == '*' ? 2 : (start == '+' ? 4 : 0);
                if (lengthSize == 0) {
                    throw new IOException("Неверное начало кадра: " + start);
                }
                byte[] header = new byte[1 + lengthSize];
                header[0] = (byte) start;
                in.readFully(header, 1, lengthSize);
                // The length counts the whole frame, marker and length bytes included: a '*' frame
                // of length 10 has a 3-byte header, so 7 more bytes are read.
                int size = start == '*' ? ByteReader.readUnsignedShort(header, 1) : ByteReader.readInt(header, 1);
                // Rejects lengths that leave fewer than 2 bytes after the header, and negative
                // values from a 4-byte length, before any buffer is allocated.
                if (size < header.length + 2) {
                    throw new IOException("Неверная длина кадра: " + size);
                }
                byte[] frame = new byte[size];
                System.arraycopy(header, 0, frame, 0, header.length);
                in.readFully(frame, header.length, size - header.length);
                // onFrame only posts the frame to the service worker, so this thread goes straight
                // back to reading.
                service.onFrame(this, frame);
            }
        } catch (Exception e) {
            // close clears running first, so a deliberate close, whose socket shutdown breaks the
            // blocked read, is not logged as a failure.
            if (running) {
                Logger.warn("Подключение к " + address + " прервано", e);
            }
        } finally {
            // Captured before close, which resets active.
            boolean wasActive = active;
            close();
            if (wasActive) {
                service.onConnectionLost(this);
            }
        }
    }

    /**
     * Synchronized so frames from different threads are written whole, one after another.
     */
    synchronized void send(byte[] frame) throws IOException {
        if (!active) {
            throw new IOException("Нет подключения к серверу");
        }
        out.write(frame);
        out.flush();
    }

    void close() {
        // Flags are cleared before the socket closes, so the catch and finally in run already see
        // a deliberate stop.
        running = false;
        active = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Logger.log(e);
        }
    }
}
