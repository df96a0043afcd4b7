/*
 * Stand-in for the guide server that GuideDownloader.downloadFile posts to, which can't be had
 * here: it listens on 127.0.0.1 only and answers the form POST ("version=2&data=<json>") with a
 * zip of one folder (info.json and the step images). Point the app at it through
 * GuideConfig.configPath.
 */
package com.cylalor.permissionguide.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GuideServer {

    /**
     * Usage: GuideServer <guide folder> [port], 8090 when no port is given.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: GuideServer <guide folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        HttpServer server = start(new File(args[0]), port);
        System.out.println("Guide server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts serving folder on loopback; port 0 takes a free one (read it from getAddress()).
     */
    public static HttpServer start(final File folder, int port) throws IOException {
        if (!new File(folder, "info.json").isFile()) {
            throw new IOException("No info.json in " + folder);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if (!"POST".equals(exchange.getRequestMethod())) {
                        exchange.sendResponseHeaders(405, -1);
                        return;
                    }
                    String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                    if (!body.startsWith("version=") || !body.contains("&data=")) {
                        exchange.sendResponseHeaders(400, -1);
                        return;
                    }
                    byte[] zip = zip(folder);
                    exchange.getResponseHeaders().set("Content-Type", "application/zip");
                    exchange.sendResponseHeaders(200, zip.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(zip);
                    out.close();
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * The folder's files, with paths relative to it, so info.json sits at the top of the zip.
     */
    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        addFiles(zip, folder, "");
        zip.close();
        return bytes.toByteArray();
    }

    private static void addFiles(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                FileInputStream in = new FileInputStream(file);
                try {
                    zip.write(readAll(in));
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        }
    }
}
