package vod;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the video upload service: HTTPS on localhost. PUT stores (or resumes) a file and
 * answers {"fileId","url"}; GET serves it; HEAD answers its length. The certificate is localhost.p12
 * beside this file, named by the javax.net.ssl keyStore and trustStore properties.
 */
public class VodServer
{
    private final HttpsServer mServer;
    private final File        mRoot;
    private long              mFileId = 5285890780000000000L;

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
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        if ("PUT".equals(exchange.getRequestMethod()))
        {
            file.getParentFile().mkdirs();
            boolean append = range != null && range.startsWith("bytes " + file.length() + "-");
            try (InputStream in = exchange.getRequestBody(); OutputStream out = new FileOutputStream(file, append))
            {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            catch (IOException e)
            {
                exchange.close();   // 客户端断开，已收到的部分保留
                return;
            }
            String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + path;
            byte[] body = ("{\"fileId\":\"" + ++mFileId + "\",\"url\":\"" + url + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        else if (!file.isFile())
        {
            exchange.sendResponseHeaders(404, -1);
        }
        else if ("HEAD".equals(exchange.getRequestMethod()))
        {
            exchange.getResponseHeaders().set("Content-Length", "" + file.length());
            exchange.sendResponseHeaders(200, -1);
        }
        else
        {
            exchange.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), exchange.getResponseBody());
        }
        exchange.close();
    }
}
