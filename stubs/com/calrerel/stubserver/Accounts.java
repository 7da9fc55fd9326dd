/*
 * Part of the plain stand-in for the app's book server: users (two demo users from the data set,
 * the rest registered at run time), SMS codes (generated and returned in the reply; there is no SMS
 * gateway), logins, personal info, avatar uploads, feedback and shelves. All in memory.
 */
package com.calrerel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Accounts {
    static final String DEFAULT_HEAD = "img/head/default.png";

    static class User {
        int id;
        String phone;
        /** MD5 of the password, lower-case hex, as the app sends it. */
        String password;
        String sn;
        String nick;
        String sex;
        String img;
    }

    private final List<User> users = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> guests = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, Set<Integer>> shelves = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Library.Data data;

    Accounts(Library.Data data) {
        this.data = data;
        users.addAll(data.users);
    }

    private User byPhone(String phone) {
        for (User user : users) if (user.phone.equals(phone)) return user;
        return null;
    }

    private User bySn(String sn) {
        for (User user : users) if (user.sn.equals(sn)) return user;
        return null;
    }

    private String newSn() {
        String sn;
        do {
            sn = String.format("%016x", random.nextLong());
        } while (bySn(sn) != null || guests.contains(sn));
        return sn;
    }

    private static String masked(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** The name shown with a comment: the user's nickname, or "书友" and the end of a guest code. */
    String nameOf(String sn) {
        User user = bySn(sn);
        if (user != null) return user.nick == null || user.nick.isEmpty() ? masked(user.phone) : user.nick;
        return "书友" + (sn.length() > 4 ? sn.substring(sn.length() - 4) : sn);
    }

    String headOf(String sn) {
        User user = bySn(sn);
        return user == null || user.img == null || user.img.isEmpty() ? DEFAULT_HEAD : user.img;
    }

    byte[] upload(String path) {
        return uploads.get(path);
    }

    private JsonObject json(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("sn", user.sn);
        o.addProperty("name", user.phone);
        o.addProperty("nick", nameOf(user.sn));
        o.addProperty("sex", user.sex == null ? "" : user.sex);
        o.addProperty("img", user.img == null ? "" : user.img);
        return o;
    }

    // ---- endpoints

    /**
     * app/Sms: "type" 1 = for registering (202 when the phone is taken), otherwise for logging in
     * (203 when the phone is not registered). 200 returns the generated code as "data".
     */
    JsonObject smsCode(NovelServer.Request r) {
        String phone = r.param("phone");
        if (!phone.matches("1\\d{10}")) return NovelServer.reply(201, "手机号格式错误");
        boolean forRegister = "1".equals(r.param("type"));
        User user = byPhone(phone);
        if (forRegister && user != null) return NovelServer.reply(202, "该手机号已注册");
        if (!forRegister && user == null) return NovelServer.reply(203, "该账号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return NovelServer.reply(200, code);
    }

    /** app/register: username (phone), pwd and newpwd (MD5 hex, equal) or 207; 206 when taken. */
    JsonObject register(NovelServer.Request r) {
        String phone = r.param("username");
        String pwd = r.param("pwd");
        if (!phone.matches("1\\d{10}") || !pwd.matches("[0-9a-fA-F]{32}") || !pwd.equalsIgnoreCase(r.param("newpwd")))
            return NovelServer.reply(207, "数据异常");
        if (byPhone(phone) != null) return NovelServer.reply(206, "该手机号已注册");
        User user = new User();
        int id = 0;
        for (User each : users) id = Math.max(id, each.id);
        user.id = id + 1;
        user.phone = phone;
        user.password = pwd.toLowerCase();
        user.sn = newSn();
        user.nick = masked(phone);
        user.sex = "";
        user.img = DEFAULT_HEAD;
        users.add(user);
        codes.remove(phone);
        return NovelServer.reply(200, "注册成功");
    }

    /** app/userLogin: 210 without account or password, 203 unknown, 204 wrong password, 200 {id, sn, ...}. */
    JsonObject passwordLogin(NovelServer.Request r) {
        String phone = r.param("username");
        String password = r.param("password");
        if (phone.isEmpty() || password.isEmpty()) return NovelServer.reply(210, "账号或密码为空");
        User user = byPhone(phone);
        if (user == null) return NovelServer.reply(203, "该账号未注册");
        if (!password.equalsIgnoreCase(user.password)) return NovelServer.reply(204, "密码错误");
        return NovelServer.reply(200, json(user));
    }

    /** app/userSmsLogin: the app checks the code itself and sends only the phone. */
    JsonObject smsLogin(NovelServer.Request r) {
        String phone = r.param("phone");
        if (phone.isEmpty()) return NovelServer.reply(210, "账号为空");
        User user = byPhone(phone);
        if (user == null) return NovelServer.reply(203, "该账号未注册");
        codes.remove(phone);
        return NovelServer.reply(200, json(user));
    }

    /** app/RandomNumber: a new guest code ("sn") as "data". */
    JsonObject randomCode(NovelServer.Request r) {
        String sn = newSn();
        guests.add(sn);
        return NovelServer.reply(200, sn);
    }

    /** app/Personal: the user of phone "tel" as {id, sn, name (the phone), nick, sex, img}; 203 unknown. */
    JsonObject personal(NovelServer.Request r) {
        User user = byPhone(r.param("tel"));
        if (user == null) return NovelServer.reply(203, (String) null);
        return NovelServer.reply(200, json(user));
    }

    /** app/Personalupdate: sets "img" and "sex" (when given) of the user whose phone is "name". */
    JsonObject personalUpdate(NovelServer.Request r) {
        User user = byPhone(r.param("name"));
        if (user == null) return NovelServer.reply(203, "该账号未注册");
        if (r.has("img")) user.img = r.param("img");
        if (r.has("sex")) user.sex = r.param("sex");
        return NovelServer.reply(200, "修改成功");
    }

    /**
     * pc/pic: multipart file part "image" (with "type" = extension and "name" = base name); keeps the
     * bytes and returns their path, which is then served at http://host:port/<path>.
     */
    JsonObject uploadHead(NovelServer.Request r) {
        byte[] image = r.files.get("image");
        if (image == null || image.length == 0) return NovelServer.reply(201, "没有图片");
        String name = r.param("name").replaceAll("[^A-Za-z0-9]", "");
        String type = r.param("type").replaceAll("[^A-Za-z0-9]", "");
        String path = "upload/" + (name.isEmpty() ? "head" : name) + "_" + (uploads.size() + 1) + "." + (type.isEmpty() ? "jpg" : type);
        uploads.put(path, image);
        return NovelServer.reply(200, path);
    }

    /** app/UserFeedback: stores typename, content, type, sn and qq; 201 without content. */
    JsonObject feedback(NovelServer.Request r) {
        if (!r.has("content")) return NovelServer.reply(201, "反馈内容为空");
        JsonObject o = new JsonObject();
        for (String key : new String[]{"typename", "content", "type", "sn", "qq"}) o.addProperty(key, r.param(key));
        o.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        feedback.add(o);
        return NovelServer.reply(200, "反馈成功");
    }

    /** app/BookShelfins: adds the books "ids" (comma separated) to the shelf of "sn"; data = the shelf. */
    JsonObject shelfAdd(NovelServer.Request r) {
        return shelf(r, true);
    }

    /** app/BookShelflistdel: removes the books "ids" from the shelf of "sn"; data = the shelf. */
    JsonObject shelfDelete(NovelServer.Request r) {
        return shelf(r, false);
    }

    private JsonObject shelf(NovelServer.Request r, boolean add) {
        String sn = r.param("sn");
        if (sn.isEmpty() || !r.has("ids")) return NovelServer.reply(201, (String) null);
        Set<Integer> shelf = shelves.get(sn);
        if (shelf == null) shelves.put(sn, shelf = new LinkedHashSet<>());
        for (String id : r.param("ids").split(",")) {
            try {
                int bookid = Integer.parseInt(id.trim());
                if (!add) shelf.remove(bookid);
                else if (known(bookid)) shelf.add(bookid);
            } catch (NumberFormatException ignored) {
                // not a book id
            }
        }
        JsonArray array = new JsonArray();
        for (int bookid : shelf) array.add(bookid);
        return NovelServer.reply(200, array);
    }

    private boolean known(int bookid) {
        for (Library.Book book : data.books) if (book.bookid == bookid) return true;
        return false;
    }
}
