package vod;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the video upload service, which can't be had here: a small HTTPS server on
 * localhost. PUT /<customKey>/<file> stores the body under root (appending where Content-Range
 * starts at the stored length, keeping what arrived when the client drops) and answers
 * {"fileId","url"}; GET serves a stored file; HEAD answers its stored length, or 404. Its
 * certificate is localhost.p12 beside this file, named by the javax.net.ssl keyStore and
 * trustStore properties.
 */
public class VodServer
{
    private final HttpsServer mServer;
    private final File        mRoot;
    private final AtomicLong  mFileId = new AtomicLong(5285890780000000000L);

    public VodServer(int port, File root) throws Exception
    {
        mRoot = root;
        mServer = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop()
    {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        File file = new File(mRoot, path);
        String method = exchange.getRequestMethod();
        if ("PUT".equals(method))
        {
            String range = exchange.getRequestHeaders().getFirst("Content-Range");
            boolean append = range != null
                    && Long.parseLong(range.replaceAll("bytes (\\d+)-.*", "$1")) == file.length();
            file.getParentFile().mkdirs();
            try (InputStream in = exchange.getRequestBody(); OutputStream out = new FileOutputStream(file, append))
            {
                copy(in, out);
            }
            catch (IOException e)
            {
                exchange.close();   // 客户端断开，已收到的部分保留
                return;
            }
            String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + path;
            byte[] body = ("{\"fileId\":\"" + mFileId.incrementAndGet() + "\",\"url\":\"" + url + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        else if (!file.isFile())
        {
            exchange.sendResponseHeaders(404, -1);
        }
        else if ("HEAD".equals(method))
        {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            exchange.sendResponseHeaders(200, -1);
        }
        else
        {
            exchange.sendResponseHeaders(200, file.length());
            try (InputStream in = new FileInputStream(file))
            {
                copy(in, exchange.getResponseBody());
            }
        }
        exchange.close();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[64 * 1024];
        for (int n; (n = in.read(buffer)) > 0; )
        {
            out.write(buffer, 0, n);
        }
    }
}
