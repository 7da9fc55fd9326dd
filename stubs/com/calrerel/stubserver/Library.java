/*
 * Part of the plain stand-in for the app's book server: the books, chapters, categories, rankings
 * and banners of the data set (/server-data/books.json and /server-data/text/<bookid>.txt on the
 * classpath), and the endpoints that list, page, search and read them.
 */
package com.calrerel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

class Library {
    /** Page sizes: the three-column cover batches, and the lists that load more. */
    static final int BATCH = 3;
    static final int LIST = 6;

    static class Category {
        int sortid;
        String name;
        int channel;
        String image;
    }

    static class Ranking {
        int id;
        String name;
        String order;
    }

    static class Banner {
        int id;
        int type;
        String img;
        int bookid;
        String title;
    }

    static class Book {
        int bookid;
        String bookname;
        String autor;
        String image;
        String introduction;
        int sortid;
        int status;
        long views;
        long recommends;
        long favorites;
        long searches;
        String added;
        String updated;
        transient List<Chapter> chapters = new ArrayList<>();
    }

    static class Chapter {
        int bookid;
        int chapterid;
        String chaptername;
        String content;
    }

    static class Data {
        List<Category> categories;
        List<Ranking> rankings;
        List<Banner> banners;
        List<Book> books;
        List<Accounts.User> users;
        List<Comments.Floor> comments;
    }

    private final Data data;
    private final Map<Integer, Book> books = new LinkedHashMap<>();
    private final Map<Integer, Category> categories = new LinkedHashMap<>();

    Library() throws IOException {
        data = NovelServer.GSON.fromJson(text("/server-data/books.json"), Data.class);
        for (Category category : data.categories) categories.put(category.sortid, category);
        for (Book book : data.books) {
            book.chapters = new ArrayList<>();
            readChapters(book);
            books.put(book.bookid, book);
        }
    }

    Data data() {
        return data;
    }

    Book book(int bookid) {
        return books.get(bookid);
    }

    /** "# title" lines start a chapter; the other lines are its paragraphs, each indented. */
    private void readChapters(Book book) throws IOException {
        String text = text("/server-data/text/" + book.bookid + ".txt");
        Chapter chapter = null;
        StringBuilder content = new StringBuilder();
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.startsWith("# ")) {
                finish(chapter, content);
                chapter = new Chapter();
                chapter.bookid = book.bookid;
                chapter.chapterid = book.bookid * 100 + book.chapters.size() + 1;
                chapter.chaptername = line.substring(2).trim();
                book.chapters.add(chapter);
                content.setLength(0);
            } else if (chapter != null && !line.isEmpty()) {
                if (content.length() > 0) content.append('\n');
                content.append("\u3000\u3000").append(line);
            }
        }
        finish(chapter, content);
    }

    private static void finish(Chapter chapter, StringBuilder content) {
        if (chapter != null) chapter.content = content.toString();
    }

    private static String text(String resource) throws IOException {
        InputStream in = Library.class.getResourceAsStream(resource);
        if (in == null) throw new IOException("missing resource " + resource);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) text.append(line).append('\n');
            return text.toString();
        } finally {
            in.close();
        }
    }

    // ---- the JSON of a book, as BookModel reads it

    JsonObject json(Book book) {
        Category category = categories.get(book.sortid);
        JsonObject o = new JsonObject();
        o.addProperty("bookid", book.bookid);
        o.addProperty("bookname", book.bookname);
        o.addProperty("autor", book.autor);
        o.addProperty("image", book.image);
        o.addProperty("introduction", book.introduction);
        o.addProperty("status", book.status);
        o.addProperty("type", category == null ? null : category.name);
        o.addProperty("sortid", book.sortid);
        o.addProperty("gender", category == null ? "0" : String.valueOf(category.channel));
        Chapter last = book.chapters.isEmpty() ? null : book.chapters.get(book.chapters.size() - 1);
        o.addProperty("lastchapter", last == null ? "" : last.chaptername);
        o.addProperty("lasttime", time(book.updated));
        return o;
    }

    private static long time(String value) {
        try {
            return new SimpleDateFormat(value.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(value).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    // ---- selection, order and paging

    private List<Book> select(Predicate<Book> filter, ToLongFunction<Book> order) {
        List<Book> list = new ArrayList<>();
        for (Book book : books.values()) if (filter.test(book)) list.add(book);
        list.sort(Comparator.comparingLong(order).reversed().thenComparingInt(b -> b.bookid));
        return list;
    }

    /** A "type" field of 0 or empty means every category; otherwise it is a category id. */
    private static Predicate<Book> ofType(NovelServer.Request request, String field) {
        final int sortid = request.intParam(field, 0);
        return book -> sortid == 0 || book.sortid == sortid;
    }

    private JsonArray array(List<Book> list) {
        JsonArray array = new JsonArray();
        for (Book book : list) array.add(json(book));
        return array;
    }

    /** Laravel-style page: current_page, last_page, per_page, total and data. */
    private JsonObject page(List<Book> list, int page, int size) {
        int last = Math.max(1, (list.size() + size - 1) / size);
        if (page < 1) page = 1;
        int from = Math.min((page - 1) * size, list.size());
        int to = Math.min(from + size, list.size());
        JsonObject o = new JsonObject();
        o.addProperty("current_page", page);
        o.addProperty("last_page", last);
        o.addProperty("per_page", size);
        o.addProperty("total", list.size());
        o.add("data", array(list.subList(from, to)));
        return o;
    }

    private JsonObject paged(NovelServer.Request request, List<Book> list, int size) {
        return NovelServer.reply(200, page(list, request.intParam("page", 1), size));
    }

    // ---- endpoints

    /** app/one, today's picks: by recommendations. */
    JsonObject today(NovelServer.Request r) {
        return paged(r, select(ofType(r, "type"), b -> b.recommends), BATCH);
    }

    /** app/two, popular (the "热推人气" list): by views. */
    JsonObject popularity(NovelServer.Request r) {
        return paged(r, select(ofType(r, "type"), b -> b.views), LIST);
    }

    /** app/three, new books: newest first. */
    JsonObject newest(NovelServer.Request r) {
        return paged(r, select(ofType(r, "type"), b -> time(b.added)), LIST);
    }

    /** app/four, hot recommendations: by favourites. */
    JsonObject hotRecommend(NovelServer.Request r) {
        return paged(r, select(ofType(r, "type"), b -> b.favorites), BATCH);
    }

    /** app/five, recent hot searches: by search count (searches through app/Article count). */
    JsonObject hotSearch(NovelServer.Request r) {
        return paged(r, select(ofType(r, "type"), b -> b.searches), BATCH);
    }

    /** app/six, fine finished books: finished (status 0) by views. */
    JsonObject finished(NovelServer.Request r) {
        Predicate<Book> type = ofType(r, "type");
        return paged(r, select(b -> b.status == 0 && type.test(b), b -> b.views), BATCH);
    }

    /** app/seven, recommendations for an empty shelf: the six most recommended, as a plain list. */
    JsonObject shelfRecommend(NovelServer.Request r) {
        List<Book> list = select(b -> true, b -> b.recommends);
        return NovelServer.reply(200, array(list.subList(0, Math.min(6, list.size()))));
    }

    /** app/ArticleHot, the search screen's hot words: the ten most searched, as a plain list. */
    JsonObject searchHot(NovelServer.Request r) {
        List<Book> list = select(b -> true, b -> b.searches);
        return NovelServer.reply(200, array(list.subList(0, Math.min(10, list.size()))));
    }

    /** app/sort, shelf update check: the books whose ids are listed in "bookid" ("12,40"). */
    JsonObject byIds(NovelServer.Request r) {
        List<Book> list = new ArrayList<>();
        for (String id : r.param("bookid").split(",")) {
            try {
                Book book = books.get(Integer.parseInt(id.trim()));
                if (book != null) list.add(book);
            } catch (NumberFormatException ignored) {
                // not a book id
            }
        }
        return NovelServer.reply(200, array(list));
    }

    /**
     * app/Article: keyword ("kenword") in the title or author, category ("type"), by views. Without
     * a "page" field every match comes in one page. Each keyword search counts for the books found.
     */
    JsonObject search(NovelServer.Request r) {
        final String keyword = r.param("kenword");
        Predicate<Book> type = ofType(r, "type");
        List<Book> list = select(b -> type.test(b)
                && (keyword.isEmpty() || b.bookname.contains(keyword) || b.autor.contains(keyword)), b -> b.views);
        if (!keyword.isEmpty()) for (Book book : list) book.searches++;
        return NovelServer.reply(200, page(list, r.intParam("page", 1), r.has("page") ? LIST : Math.max(1, list.size())));
    }

    /**
     * app/SimilarBooks, "guess you like": three books picked from the whole list by the page (the
     * same page always gives the same books), so every page (the app asks pages 20 to 40) has books.
     */
    JsonObject similar(NovelServer.Request r) {
        List<Book> all = select(b -> true, b -> b.favorites);
        int page = Math.max(1, r.intParam("page", 1));
        Collections.shuffle(all, new Random(page));
        List<Book> window = new ArrayList<>(all.subList(0, Math.min(BATCH, all.size())));
        JsonObject o = page(window, 1, BATCH);
        o.addProperty("current_page", page);
        o.addProperty("last_page", Math.max(1, (all.size() + BATCH - 1) / BATCH));
        o.addProperty("total", all.size());
        return NovelServer.reply(200, o);
    }

    /** app/likes, same type: the books of category "type" (all when empty), by views. */
    JsonObject sameType(NovelServer.Request r) {
        return paged(r, select(ofType(r, "type"), b -> b.views), BATCH);
    }

    /** app/Articletop: the rankings, as {id, name}; the app asks app/toplist with index + 1. */
    JsonObject rankings(NovelServer.Request r) {
        JsonArray array = new JsonArray();
        for (Ranking ranking : data.rankings) {
            JsonObject o = new JsonObject();
            o.addProperty("id", ranking.id);
            o.addProperty("name", ranking.name);
            array.add(o);
        }
        return NovelServer.reply(200, array);
    }

    /** app/toplist: the books of ranking "topid"; "typeid" 0 = all, 1 = men's, 2 = women's. */
    JsonObject ranking(NovelServer.Request r) {
        Ranking ranking = null;
        for (Ranking each : data.rankings) if (each.id == r.intParam("topid", 0)) ranking = each;
        if (ranking == null) return NovelServer.reply(201, (String) null);
        final int typeid = r.intParam("typeid", 0);
        Predicate<Book> inChannel = b -> typeid == 0 || channel(b) == typeid - 1;
        List<Book> list;
        switch (ranking.order) {
            case "recommends":
                list = select(inChannel, b -> b.recommends);
                break;
            case "favorites":
                list = select(inChannel, b -> b.favorites);
                break;
            case "finished":
                list = select(b -> b.status == 0 && inChannel.test(b), b -> b.views);
                break;
            case "newest":
                list = select(inChannel, b -> time(b.added));
                break;
            default:
                list = select(inChannel, b -> b.views);
        }
        return paged(r, list, LIST);
    }

    private int channel(Book book) {
        Category category = categories.get(book.sortid);
        return category == null ? -1 : category.channel;
    }

    /** app/ArticleType: the categories of channel "typeid" (0 men's, 1 women's) as {sortid, name, image}. */
    JsonObject categories(NovelServer.Request r) {
        int typeid = r.intParam("typeid", 0);
        JsonArray array = new JsonArray();
        for (Category category : categories.values()) {
            if (category.channel != typeid) continue;
            JsonObject o = new JsonObject();
            o.addProperty("sortid", category.sortid);
            o.addProperty("name", category.name);
            o.addProperty("image", category.image);
            array.add(o);
        }
        return NovelServer.reply(200, array);
    }

    /** app/PubEdition: the published editions (channel 2), by views. */
    JsonObject published(NovelServer.Request r) {
        return paged(r, select(b -> channel(b) == 2, b -> b.views), LIST);
    }

    /** app/ArticleCatalog: the chapters of "bookid" as {bookid, chapterid, chaptername}. */
    JsonObject catalog(NovelServer.Request r) {
        Book book = books.get(r.intParam("bookid", 0));
        if (book == null) return NovelServer.reply(201, new JsonArray());
        JsonArray array = new JsonArray();
        for (Chapter chapter : book.chapters) {
            JsonObject o = new JsonObject();
            o.addProperty("bookid", chapter.bookid);
            o.addProperty("chapterid", chapter.chapterid);
            o.addProperty("chaptername", chapter.chaptername);
            array.add(o);
        }
        return NovelServer.reply(200, array);
    }

    /**
     * app/ArticleContent: the text of "chapterid" (of "bookid" when given) as {"a":[{bookid,
     * chapterid, chaptername, content}]}, paragraphs split by "\n". A read counts as a view.
     */
    JsonObject content(NovelServer.Request r) {
        int chapterid = r.intParam("chapterid", 0);
        Book book = books.get(r.has("bookid") ? r.intParam("bookid", 0) : chapterid / 100);
        Chapter found = null;
        if (book != null) for (Chapter chapter : book.chapters) if (chapter.chapterid == chapterid) found = chapter;
        if (found == null) return NovelServer.reply(201, (String) null);
        book.views++;
        JsonObject o = new JsonObject();
        o.addProperty("bookid", found.bookid);
        o.addProperty("chapterid", found.chapterid);
        o.addProperty("chaptername", found.chaptername);
        o.addProperty("content", found.content);
        JsonArray a = new JsonArray();
        a.add(o);
        JsonObject msg = new JsonObject();
        msg.add("a", a);
        return NovelServer.reply(200, msg);
    }

    /** pc/Banner: the banners of "type" (all when empty) as {id, img, bookid, title}. */
    JsonObject banners(NovelServer.Request r) {
        int type = r.intParam("type", 0);
        JsonArray array = new JsonArray();
        for (Banner banner : data.banners) {
            if (type != 0 && banner.type != type) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", banner.id);
            o.addProperty("img", banner.img);
            o.addProperty("bookid", banner.bookid);
            o.addProperty("title", banner.title);
            array.add(o);
        }
        return NovelServer.reply(200, array);
    }
}
