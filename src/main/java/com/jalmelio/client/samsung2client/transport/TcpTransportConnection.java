/*
 * Manages one TCP socket to the configured host and port, plain or SSL depending on the config's
 * secure flag. open connects once and marks the connection open; reOpen closes the old socket,
 * builds a new one and clears the cached streams so they are fetched again from the new socket.
 * inputStream and outputStream fetch and cache the socket's streams on first use. setNagle and
 * setReadTimeout change socket options, and every IOException is logged and rethrown as
 * TransportException.
 */
package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ssl.X509HostnameVerifier;

class TcpTransportConnection extends TransportConnection {

    private static final String TAG = "Transport";
    protected TcpTransportConfig m_transportConfig;
    private Socket m_socket;
    private boolean m_open;
    private InputStream m_inputStream;
    private OutputStream m_outputStream;
    // whether to use Nagle's algorithm
    private boolean m_nagle;

    TcpTransportConnection(TransportConfig transportConfig) throws ClassNotFoundException {
        // Only a TcpTransportConfig supplies the secure flag this class needs, so any other config
        // is rejected.
        if (!(transportConfig instanceof TcpTransportConfig)) {
            throw new ClassNotFoundException("TCPCON_ERROR_NOTCPCONFIG");
        }
        m_transportConfig = (TcpTransportConfig) transportConfig;
        m_socket = null;
        m_open = false;
        m_inputStream = null;
        m_outputStream = null;
    }

    @Override
    public String toString() {
        // m_socket is null until open or reOpen has run.
        return m_socket.toString();
    }

    /**
     * The SSL path connects through the default HTTPS socket factory, checks the host name against
     * the session and reorders cipher suites. The plain path connects with an explicit 30-second
     * timeout (30 * 1000 ms).
     */
    protected Socket getSocket() throws IOException, SocketException, UnknownHostException {
        Socket s;

        if (m_transportConfig.getSecure()) {

            SSLSocketFactory socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            s = socketFactory.createSocket(m_transportConfig.getAddress(),
                    m_transportConfig.getPort());
            SSLSocket s1 = (SSLSocket) s;

            org.apache.http.conn.ssl.SSLSocketFactory usf = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();

            X509HostnameVerifier verifier = usf.getHostnameVerifier();

            // getSession runs the handshake if it has not happened yet, so a handshake or
            // certificate mismatch surfaces here.
            if (!verifier.verify(m_transportConfig.getAddress(), s1.getSession())) {
                ALog.i(TAG, "SSL host name does not match certificate.");
                throw new TransportSSLException("SSL host name does not match certificate.");
            }
            // AES cipher suites first, the rest after them
            String patternString = "AES.*";
            Pattern pattern = Pattern.compile(patternString);

            String[] str = s1.getEnabledCipherSuites();
            String[] set = new String[str.length];

            // AES suites fill the array from the front in their original order, the rest from the
            // back in reverse, so every default-enabled suite stays enabled. Example: [A_AES, B, C_AES,
            // D] becomes [A_AES, C_AES, D, B].
            int j = 0, k = str.length - 1;

            for (int i = 0; i < str.length; i++) {

                Matcher matcher = pattern.matcher(str[i]);

                // find matches "AES" anywhere in the name, so a suite such as
                // TLS_RSA_WITH_AES_128_CBC_SHA counts as AES.
                if (matcher.find()) {

                    set[j++] = str[i];
                }
                else {

                    set[k--] = str[i];

                }
            }
            s1.setEnabledCipherSuites(set);
        }
        else {
            s = new Socket();
            SocketAddress adr = new InetSocketAddress(m_transportConfig.getAddress(),
                    m_transportConfig.getPort());
            // A connect that takes longer than 30 seconds throws SocketTimeoutException, an
            // IOException that open turns into TransportException.
            s.connect(adr, 30 * 1000);
        }
        return s;
    }

    @Override
    protected void open() throws TransportException, ClassNotFoundException,
            TransportSSLException {
        // Calling open again while connected does nothing and keeps the existing socket.
        if (m_open) {
            return;
        }
        try {
            ALog.d(TAG, "Connecting to host:port " + m_transportConfig.getAddress() + ":"
                    + m_transportConfig.getPort());
            m_socket = getSocket();
        }
        catch (TransportSSLException tse) {
            // Rethrown as is so a host name mismatch stays distinguishable from an ordinary
            // connect failure, which is wrapped in TransportException.
            throw tse;
        }
        catch (IOException e) {
            String err1 = StringRes.load("TCPTRAN_CONNECT_ERROR") + e.getMessage();
            ALog.e(TAG, err1);
            throw new TransportException(err1);
        }
        ALog.d(TAG, "Connected to host:port " + m_transportConfig.getAddress() + ":"
                + m_transportConfig.getPort());
        // socket is open
        m_open = true;
        // set nagle for this connection
        setNagle(m_socket, true);
    }

    @Override
    protected InputStream inputStream() throws TransportReadTimeoutException, TransportException {
        // Cached after the first call; reOpen clears it so the next call reads from the new
        // socket.
        if (m_inputStream == null) {
            try {
                if (m_socket == null) {
                }
                m_inputStream = m_socket.getInputStream();
            }
            catch (InterruptedIOException e) {
                String err1 = "Tcp get input stream exception " + e.getMessage();
                ALog.e(TAG, err1);
                throw new TransportReadTimeoutException(err1);
            }
            catch (Exception e) {
                String err1 = "Tcp get input stream exception " + e;
                ALog.e(TAG, err1);
                throw new TransportException(err1);
            }
        }
        return m_inputStream;
    }

    @Override
    protected OutputStream outputStream() throws TransportException {
        // Cached like the input stream and cleared by reOpen.
        if (m_outputStream == null) {
            try {
                m_outputStream = m_socket.getOutputStream();
            }
            catch (IOException e) {
                String err1 = "Tcp get output stream exception " + e.getMessage();
                ALog.e(TAG, err1);
                throw new TransportException(err1);
            }
        }
        return m_outputStream;
    }

    @Override
    public void setAbortFlag(boolean abortFlag) {
        // Not needed
    }

    @Override
    protected void reOpen() throws TransportException, ClassNotFoundException,
            TransportSSLException {
        // close the socket
        if (m_open) {
            try {
                m_socket.close();
            }
            catch (IOException e) {
                String err1 = "Tcp close exception:" + e.getMessage();
                ALog.e(TAG, err1);
                throw new TransportException(err1);
            }
            m_open = false;
        }
        // reopen the socket
        try {
            m_socket = getSocket();
        }
        catch (TransportSSLException tse) {
            throw tse;
        }
        catch (IOException e) {
            String err1 = "Tcp Reopen" + StringRes.load("TCPTRAN_CONNECT_ERROR") + e.getMessage();
            ALog.e(TAG, err1);
            throw new TransportException(err1);
        }
        // reset the stream - if any
        m_inputStream = null;
        m_outputStream = null;
        // Unlike open, this path does not call setNagle, so the new socket keeps the platform's
        // default TCP_NODELAY setting.
        m_open = true;
    }

    @Override
    public void close() {
        try {
            // Closing a Socket also closes its streams; if either stream was never fetched, its
            // null close throws, the catch logs it, and m_open is still cleared.
            m_socket.close();
            m_inputStream.close();
            m_outputStream.close();
        }
        catch (Exception e) {
            String err = "Tcp close exception" + e.getMessage();
            ALog.e(TAG, err);
        }
        m_open = false;
    }

    protected void setNagle(Socket s, boolean on) throws TransportException {
        boolean t;
        try {
            // The previous value is read only for the log line below.
            t = s.getTcpNoDelay();
            s.setTcpNoDelay(on);
        }
        catch (IOException e) {
            String err1 = StringRes.load("TRAN_EXCEPTION_NAGLE") + e.getMessage();
            ALog.e(TAG, err1);
            throw new TransportException(err1);
        }
        ALog.d(TAG, "Changing nagle option from " + t + " to " + on);
    }

    @Override
    protected void setReadTimeout(int timeout) throws TransportException {
        int t;
        try {
            t = m_socket.getSoTimeout();
            // The value is in milliseconds, and 0 means reads block indefinitely. A read that
            // exceeds the timeout throws SocketTimeoutException, which TcpTranReader catches and
            // retries.
            m_socket.setSoTimeout(timeout);
        }
        catch (IOException e) {
            String err1 = StringRes.load("TRAN_EXCEPTION_READTIMEOUT") + e.getMessage();
            ALog.e(TAG, err1);
            throw new TransportException(err1);
        }
        ALog.d(TAG, "Changing read timeout( millisecs) from " + t + " to " + timeout);
    }

    @Override
    protected boolean isReliable() {
        return true;
    }

    @Override
    public String peerHostAddress() {
        // Returns a host name rather than a numeric address, and resolving that name may require a
        // reverse lookup.
        return m_socket.getInetAddress().getHostName();
    }

    @Override
    public int peerHostPort() {
        return m_socket.getPort();
    }

}
