/*
 * Part of the plain stand-in for the app's book server: comments of a book (floors) and their
 * replies, seeded from the data set, stored in memory and listed newest first by page.
 */
package com.calrerel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Comments {
    static final int PAGE = 6;

    /** A floor: a comment on a book by the user or guest of code "sn". */
    static class Floor {
        int id;
        int bookid;
        String sn;
        String addtime;
        String content;
        List<Reply> replies;
    }

    /** A reply in a floor, by "sn" to "to". */
    static class Reply {
        int id;
        String sn;
        String to;
        String addtime;
        String content;
    }

    private final List<Floor> floors = new ArrayList<>();
    private final Library library;
    private final Accounts accounts;
    private int lastId;

    Comments(Library library, Accounts accounts) {
        this.library = library;
        this.accounts = accounts;
        for (Floor floor : library.data().comments) {
            floor.id = ++lastId;
            if (floor.replies == null) floor.replies = new ArrayList<>();
            for (Reply reply : floor.replies) reply.id = ++lastId;
            floors.add(floor);
        }
    }

    private JsonObject json(Floor floor) {
        JsonObject o = new JsonObject();
        o.addProperty("id", floor.id);
        o.addProperty("bookid", floor.bookid);
        o.addProperty("puid", floor.sn);
        o.addProperty("pname", accounts.nameOf(floor.sn));
        o.addProperty("pimg", accounts.headOf(floor.sn));
        o.addProperty("addtime", floor.addtime);
        o.addProperty("content", floor.content);
        JsonArray son = new JsonArray();
        for (Reply reply : floor.replies) son.add(json(reply));
        o.add("son", son);
        return o;
    }

    private JsonObject json(Reply reply) {
        JsonObject o = new JsonObject();
        o.addProperty("id", reply.id);
        o.addProperty("puid", reply.sn);
        o.addProperty("pname", accounts.nameOf(reply.sn));
        o.addProperty("buid", reply.to);
        o.addProperty("hname", accounts.nameOf(reply.to));
        o.addProperty("addtime", reply.addtime);
        o.addProperty("content", reply.content);
        return o;
    }

    /**
     * app/UserCommelist: the floors of "bookid", newest first, page "page" of six, as
     * {"data":{"pagenum":last page,"current_page","total"},"list":[floor with "son" replies]}.
     */
    JsonObject list(NovelServer.Request r) {
        int bookid = r.intParam("bookid", 0);
        List<Floor> ofBook = new ArrayList<>();
        for (int i = floors.size() - 1; i >= 0; i--) if (floors.get(i).bookid == bookid) ofBook.add(floors.get(i));
        int page = Math.max(1, r.intParam("page", 1));
        int from = Math.min((page - 1) * PAGE, ofBook.size());
        JsonArray list = new JsonArray();
        for (Floor floor : ofBook.subList(from, Math.min(from + PAGE, ofBook.size()))) list.add(json(floor));
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("pagenum", Math.max(1, (ofBook.size() + PAGE - 1) / PAGE));
        pageInfo.addProperty("current_page", page);
        pageInfo.addProperty("total", ofBook.size());
        JsonObject msg = new JsonObject();
        msg.add("data", pageInfo);
        msg.add("list", list);
        return NovelServer.reply(200, msg);
    }

    /**
     * app/UserCommeins: "pid" 0 adds a floor by "sn" to "bookid"; otherwise a reply in floor "pid"
     * by "hsn" (or "sn") to "psn" (or the floor's author). data = the new floor or reply.
     */
    JsonObject add(NovelServer.Request r) {
        int bookid = r.intParam("bookid", 0);
        String sn = r.param("sn");
        if (library.book(bookid) == null || sn.isEmpty() || !r.has("content")) return NovelServer.reply(201, (String) null);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        int pid = r.intParam("pid", 0);
        if (pid == 0) {
            Floor floor = new Floor();
            floor.id = ++lastId;
            floor.bookid = bookid;
            floor.sn = sn;
            floor.addtime = now;
            floor.content = r.param("content");
            floor.replies = new ArrayList<>();
            floors.add(floor);
            return NovelServer.reply(200, json(floor));
        }
        Floor floor = null;
        for (Floor each : floors) if (each.id == pid && each.bookid == bookid) floor = each;
        if (floor == null) return NovelServer.reply(201, (String) null);
        Reply reply = new Reply();
        reply.id = ++lastId;
        reply.sn = r.has("hsn") ? r.param("hsn") : sn;
        reply.to = r.has("psn") ? r.param("psn") : floor.sn;
        reply.addtime = now;
        reply.content = r.param("content");
        floor.replies.add(reply);
        return NovelServer.reply(200, json(reply));
    }
}
