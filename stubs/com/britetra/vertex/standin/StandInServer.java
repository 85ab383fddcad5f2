/*
 * Stand-in for the app's HTTP server (the backend behind Connection/network/Service.java), which
 * can't be had here. Written from Service's callers: an HTTP server on 127.0.0.1 that keeps
 * accounts, tokens, users, uploaded record files and goniometer results in memory and answers from
 * them. For AppRegister, which carries the licence key, it is a licence server that always refuses.
 * No account exists until addAccount is called.
 */
package com.britetra.vertex.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.ResponseBody;

public class StandInServer {

    /** Port of server_url in res/values/server.xml, used by main() when none is given. */
    public static final int DEFAULT_PORT = 18427;
    /** Entries per page of get_data_list and get_gonimeter. */
    static final int PAGE_SIZE = 10;

    private static class Account {
        String password;
        final Map<String, Object> profile = new LinkedHashMap<>();
        /** Users by id, each kept as the JSON object VertexGETUsers lists. */
        final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
        final Map<String, Record> records = new LinkedHashMap<>();
    }

    private static class Record {
        String userId;
        /** The JSON object get_data_list or get_gonimeter lists. */
        final Map<String, Object> entry = new LinkedHashMap<>();
        /** Record file; null for a goniometer result. */
        String fileName;
        byte[] data;
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private int lastId = 0;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StandInServer(port).start();
        System.out.println("Stand-in server on 127.0.0.1:" + port);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addAccount(String mail, String password, String firstName, String lastName,
                                        String institute, String bio, String mobile) {
        Account account = new Account();
        account.password = password;
        account.profile.put("email", mail);
        account.profile.put("first_name", firstName);
        account.profile.put("last_name", lastName);
        account.profile.put("institute", institute);
        account.profile.put("bio", bio);
        account.profile.put("mobile_number", mobile);
        accounts.put(mail, account);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readParams(ex, p, files);
            if (path.equals("Applogin")) {
                Account account = accounts.get(p.get("email"));
                if (account == null || !account.password.equals(p.get("password"))) {
                    reply(ex, map("error_msg", "E-mail or password is wrong"));
                } else {
                    Map<String, Object> r = new LinkedHashMap<>(account.profile);
                    r.put("token", newToken(account));
                    reply(ex, r);
                }
                return;
            }
            if (path.equals("AppRegister")) {
                reply(ex, map("error_msg", "The licence key was not accepted"));
                return;
            }
            String token = ex.getRequestHeaders().getFirst("Authorization");
            Account account = token == null ? null : tokens.get(token);
            if (path.equals("update_token")) {
                tokens.remove(token);
                reply(ex, map("token", account == null ? "" : newToken(account)));
                return;
            }
            if (account == null) {
                // Callers read the list of a list reply without a null check.
                Map<String, Object> r = map("token", "", "error_msg", "Session expired, please log in again");
                r.put("users_list", new ArrayList<>());
                r.put("Data_list", new ArrayList<>());
                r.put("data_list", new ArrayList<>());
                r.put("last", true);
                reply(ex, r);
                return;
            }
            Map<String, Object> r = map("token", token);
            switch (path) {
                case "APPRegister_Update":
                    String password1 = p.get("password1");
                    if (password1 != null && !password1.isEmpty()) {
                        if (!account.password.equals(p.get("password_old"))) {
                            r.put("error_msg", "Current password is wrong");
                            break;
                        }
                        account.password = password1;
                    }
                    for (String key : new String[]{"first_name", "last_name", "institute", "bio", "mobile_number"}) {
                        account.profile.put(key, p.get(key));
                    }
                    r.put("success_msg", "Profile updated");
                    break;
                case "VertexGETUsers":
                    r.put("users_list", new ArrayList<>(account.users.values()));
                    r.put("_platform", Integer.parseInt(p.get("_platform")));
                    break;
                case "VertexAddUser":
                case "VertexUserUpdate":
                    String userId = path.equals("VertexAddUser") ? nextId() : p.get("user_ID");
                    if (path.equals("VertexUserUpdate") && !account.users.containsKey(userId)) {
                        // The profile takes any reply with a token for a success.
                        r.put("token", "");
                        r.put("error_msg", "User not found");
                        break;
                    }
                    Map<String, Object> user = new LinkedHashMap<>();
                    user.put("user_ID", userId);
                    user.put("first_name", p.get("first_name"));
                    user.put("last_name", p.get("last_name"));
                    user.put("note", p.get("note"));
                    user.put("birthday", Long.parseLong(p.get("birthday")));
                    for (String key : new String[]{"type", "gender", "weight", "height"}) {
                        user.put(key, Integer.parseInt(p.get(key)));
                    }
                    account.users.put(userId, user);
                    r.put("sync_id", userId);
                    r.put("success_msg", path.equals("VertexAddUser") ? "User added" : "User updated");
                    break;
                case "get_data_list":
                    page(account, p.get("user_ID"), false, Integer.parseInt(p.get("current")), "Data_list", r);
                    break;
                case "get_gonimeter":
                    page(account, p.get("User_ID"), true, Integer.parseInt(p.get("current")), "data_list", r);
                    break;
                case "upload_bin":
                    upload(account, p.get("user_ID"), p.get("synch_id"), files, p, r);
                    break;
                case "upload_goniometer":
                    upload(account, p.get("User_ID"), null, null, p, r);
                    break;
                case "download_data":
                    Record record = account.records.get(p.get("file_id"));
                    if (record == null || record.data == null) {
                        r.put("error_msg", "File not found");
                        break;
                    }
                    ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
                    ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + record.fileName + "\"");
                    ex.sendResponseHeaders(200, record.data.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(record.data);
                    }
                    return;
                case "remove_data":
                    String owner = p.get("user_ID");
                    if ("true".equals(p.get("remove_all"))) {
                        account.records.values().removeIf(rec -> rec.userId.equals(owner));
                    } else {
                        Record removed = account.records.get(p.get("data_ID"));
                        if (removed == null || !removed.userId.equals(owner)) {
                            r.put("error_msg", "Record not found");
                        } else {
                            account.records.remove(p.get("data_ID"));
                        }
                    }
                    break;
                case "remove_user":
                    if ("true".equals(p.get("remove_all"))) {
                        account.users.clear();
                        account.records.clear();
                    } else if (account.users.remove(p.get("user_ID")) == null) {
                        r.put("error_msg", "User not found");
                    } else {
                        account.records.values().removeIf(rec -> rec.userId.equals(p.get("user_ID")));
                    }
                    break;
                default:
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
            }
            reply(ex, r);
        } catch (RuntimeException e) {
            // A missing or malformed field.
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(400, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** One page of a user's IMU records or goniometer results, oldest first, with "last". */
    private void page(Account account, String userId, boolean goniometer, int current, String listKey,
                      Map<String, Object> r) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Record record : account.records.values()) {
            if (record.userId.equals(userId) && (record.data == null) == goniometer) {
                all.add(record.entry);
            }
        }
        int from = Math.min(current * PAGE_SIZE, all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        r.put(listKey, new ArrayList<>(all.subList(from, to)));
        r.put("last", to >= all.size());
        if (!account.users.containsKey(userId)) {
            r.put("error_msg", "User not found");
        }
    }

    /**
     * Keeps a record file (upload_bin) or a goniometer result (upload_goniometer, no file) for a
     * known user. A zip upload is kept as its entry, the raw file the app downloads later. A known
     * synch_id replaces that record. files is null for a goniometer result.
     */
    private void upload(Account account, String userId, String syncId, Map<String, byte[]> files,
                        Map<String, String> p, Map<String, Object> r) throws IOException {
        if (userId == null || !account.users.containsKey(userId)) {
            r.put("error_msg", "User not found");
            return;
        }
        String id = syncId != null && account.records.containsKey(syncId) ? syncId : nextId();
        Record record = new Record();
        record.userId = userId;
        if (files == null) {
            record.entry.put("sync_id", id);
            record.entry.put("body_location", Integer.parseInt(p.get("body_location")));
            record.entry.put("date", Long.parseLong(p.get("date")));
            record.entry.put("goniometer_angle", p.get("goniometer_angle"));
            record.entry.put("goniometer_speed", p.get("goniometer_speed"));
        } else {
            Map.Entry<String, byte[]> file = files.entrySet().iterator().next();
            record.fileName = file.getKey();
            record.data = file.getValue();
            if (record.fileName.endsWith(".zip")) {
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(record.data))) {
                    ZipEntry zipEntry = zip.getNextEntry();
                    if (zipEntry == null) {
                        r.put("error_msg", "The zip file is empty");
                        return;
                    }
                    record.fileName = zipEntry.getName();
                    record.data = zip.readAllBytes();
                }
            }
            record.entry.put("File_id", id);
            record.entry.put("File_Name", record.fileName);
            record.entry.put("file_Size", record.data.length);
            record.entry.put("file_Date", Long.parseLong(p.get("date")));
            record.entry.put("Sample_Rate", Integer.parseInt(p.get("sample_rate")));
            record.entry.put("body_location", Integer.parseInt(p.get("body_location")));
        }
        account.records.put(id, record);
        r.put("sync_id", id);
        r.put("success_msg", "Uploaded");
    }

    /** Query, form and multipart fields into p; multipart files by file name into files. */
    private static void readParams(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        } else if (type.startsWith("multipart/form-data")) {
            MultipartReader reader = new MultipartReader(ResponseBody.create(body, MediaType.get(type)));
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                String name = attribute(disposition, "name");
                String fileName = attribute(disposition, "filename");
                if (fileName != null) {
                    files.put(fileName, part.body().readByteArray());
                } else {
                    p.put(name, part.body().readUtf8());
                }
            }
        }
    }

    private static void parseForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The quoted value of attribute in a Content-Disposition header, or null. */
    private static String attribute(String disposition, String attribute) {
        String mark = " " + attribute + "=\"";
        int start = disposition == null ? -1 : disposition.indexOf(mark);
        if (start < 0) {
            return null;
        }
        start += mark.length();
        return disposition.substring(start, disposition.indexOf('"', start));
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private void reply(HttpExchange ex, Map<String, Object> r) throws IOException {
        byte[] body = gson.toJson(r).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
