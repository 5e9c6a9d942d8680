/*
 * Parses XML into domain objects with one shared pull parser. fetchInfo reads a whole file into a
 * map of sections, and fetchProducts and fetchAds each read a stream into one flat list. Every
 * method walks start and end tags in a single loop. A wrapper start tag creates a list and may
 * capture attributes that later items copy. An item start tag builds the object, the item end tag
 * appends it, and the wrapper end tag stores or returns the list. Because all three methods call
 * setInput on the same static parser, each call restarts it on its own input.
 */
package com.torrazo.wawadm.utils;

import android.util.Xml;

import com.torrazo.wawadm.domain.Advertising;
import com.torrazo.wawadm.domain.Category;
import com.torrazo.wawadm.domain.DmGame;
import com.torrazo.wawadm.domain.DmMagazine;
import com.torrazo.wawadm.domain.DmVideo;
import com.torrazo.wawadm.domain.Icon;
import com.torrazo.wawadm.domain.Navigation;
import com.torrazo.wawadm.domain.NotificationBarCx;
import com.torrazo.wawadm.domain.NotificationBarGame;
import com.torrazo.wawadm.domain.NotificationBarVideo;
import com.torrazo.wawadm.domain.NotificationBarZz;
import com.torrazo.wawadm.domain.Page;
import com.torrazo.wawadm.domain.Recommend;
import com.torrazo.wawadm.domain.Search;
import com.torrazo.wawadm.domain.TextAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class PullUtils {
    /**
     * Single instance, created eagerly in the static block below; it holds no parsing state, since
     * the parser field is static.
     */
    private static PullUtils pull;

    static {
        pull = new PullUtils();
    }

    private PullUtils() {
    }

    /**
     * These names serve twice: they are matched case-sensitively against element names, and
     * fetchInfo uses them as its result map keys. For example, a page element must be spelled
     * exactly "Page" to be recognised.
     */
    public static final String NAVIGATION = "Navigations";
    public static final String PAGE = "Page";
    public static final String ICONS = "icons";
    public static final String ICON = "icon";
    /**
     * ADS and AD are matched only by fetchAds, and PRODUCT and PRODUCTS only by fetchProducts;
     * fetchInfo ignores these elements.
     */
    public static final String ADS = "ads";
    public static final String AD = "ad";
    public static final String PRODUCT = "product";
    public static final String PRODUCTS = "products";
    public static final String DMGAMES = "dmgames";
    public static final String DMGAME = "dmgame";
    public static final String DMMAGAZINES = "dmmagazines";
    public static final String DMMAGAZINE = "dmmagazine";
    public static final String DMVIDEOS = "dmvideos";
    public static final String DMVIDEO = "dmvideo";
    public static final String CATEGORYS = "categorys";
    public static final String CATEGORY = "category";
    public static final String TEXTADS = "textads";
    public static final String TEXTAD = "textad";
    public static final String NOTIFICATIONBARGAMES = "notificationbargames";
    public static final String NOTIFICATIONBARGAME = "notificationbargame";
    public static final String NOTIFICATIONBARCXS = "notificationbarcxs";
    public static final String NOTIFICATIONBARCX = "notificationbarcx";
    public static final String NOTIFICATIONBARZZS = "notificationbarzzs";
    public static final String NOTIFICATIONBARZZ = "notificationbarzz";

    public static final String NOTIFICATIONBARVIDEOS = "notificationbarvideos";
    public static final String NOTIFICATIONBARVIDEO = "notificationbarvideo";

    /**
     * The element matched here is "goodproducts", so fetchInfo stores the Recommend list under the
     * map key "goodproducts".
     */
    public static final String RECOMMENDS = "goodproducts";
    public static final String RECOMMEND = "goodproduct";
    public static final String SEARCHS = "searchs";
    public static final String SEARCH = "search";

    /**
     * Returns the instance built in the static initializer.
     */
    public static synchronized PullUtils getInstance() {

        return pull != null ? pull : new PullUtils();
    }

    /**
     * Shared by every parse method, static ones included. setInput re-targets it, so one parse
     * must finish before another starts on it.
     */
    private static XmlPullParser parser = Xml.newPullParser();

    /**
     * Returns a map keyed by the tag constants. "Page" and "Navigations" map to single objects,
     * and every other recognised wrapper maps to an ArrayList of its item type. A key is present
     * only if that wrapper's end tag was reached. Returns null when the file does not exist. It
     * also returns null when parsing throws, and in that case the file is deleted, so the next
     * call finds it missing.
     */
    public HashMap<String, Object> fetchInfo(File file) {
        FileInputStream in = null;
        try {
            if (file.exists()) {
                int eventType;
                String tagname;
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                in = new FileInputStream(file);
                // Decodes the file bytes as UTF-8 rather than relying on encoding detection.
                parser.setInput(in, "UTF-8");
                eventType = parser.getEventType();
                // Parse state. Each list variable is non-null only between its wrapper's start and
                // end tags, and each item variable only between its own start and end tags.
                Page p = null;
                ArrayList<Search> searchs = null;
                Search search = null;
                Navigation navigation = null;
                ArrayList<Icon> icons = null;
                Icon icon = null;

                ArrayList<DmGame> dmgames = null;
                DmGame dmgame = null;

                ArrayList<DmMagazine> dmmagazines = null;
                DmMagazine dmmagazine = null;

                ArrayList<DmVideo> dmvideos = null;
                DmVideo dmvideo = null;

                ArrayList<Category> categorys = null;
                Category category = null;

                ArrayList<TextAd> textads = null;
                TextAd textad = null;

                ArrayList<Recommend> recommends = null;
                Recommend recommend = null;

                ArrayList<NotificationBarGame> notificationbargames = null;
                NotificationBarGame notificationbargame = null;

                ArrayList<NotificationBarCx> notificationbarcxs = null;
                NotificationBarCx notificationbarcx = null;

                ArrayList<NotificationBarZz> notificationbarzzs = null;
                NotificationBarZz notificationbarzz = null;

                ArrayList<NotificationBarVideo> notificationbarvideos = null;
                NotificationBarVideo notificationbarvideo = null;

                // pid, psize, report and iconpath come from the Page element and are copied into
                // later Search, Icon, DmGame, DmMagazine, DmVideo, Category and Recommend objects.
                // Items that appear before Page therefore get nulls. The other strings hold one
                // wrapper attribute, reused by every item of that section.
                String pid = null,
                        psize = null, report = null, iconpath = null,
                        reportType = null, retype = null, ttype = null, textAdType = null, curl = null;
                while ((eventType != XmlPullParser.END_DOCUMENT)) {
                    // Events without a name, such as text, yield null here. No constant equals
                    // null, so those events match no branch.
                    tagname = parser.getName();
                    switch (eventType) {

                        case XmlPullParser.START_TAG:
                            // The checks are separate ifs, not else-ifs, but the tag names all
                            // differ, so at most one branch runs per event.
                            if (PAGE.equals(tagname)) {

                                pid = parser.getAttributeValue(null, "id");
                                psize = parser.getAttributeValue(null, "size");
                                report = parser.getAttributeValue(null, "report");
                                iconpath = parser
                                        .getAttributeValue(null, "iconurl");
                                p = new Page(pid, psize, report, iconpath);
                            }
                            if (SEARCHS.equals(tagname)) {

                                searchs = new ArrayList<Search>();
                                // This retype value is passed to every Search created until the
                                // next searchs start tag replaces it.
                                retype = parser.getAttributeValue(null, "retype");

                            }
                            if (SEARCH.equals(tagname)) {
                                String id = parser.getAttributeValue(null, "id");
                                String skeyword = parser.getAttributeValue(null, "name");
                                String searchimage = parser.getAttributeValue(null, "image");
                                String searchurl = parser.getAttributeValue(null, "url");
                                search = new Search(id, skeyword, searchimage, searchurl, retype,
                                        pid, psize, report, iconpath);
                            }
                            if (NAVIGATION.equals(tagname)) {
                                navigation = new Navigation(
                                        parser.getAttributeValue(null, "url"));
                            }
                            if (ICONS.equals(tagname)) {
                                icons = new ArrayList<Icon>();
                                // ttype is set only here, from the icons retype attribute. DmGame,
                                // DmMagazine and DmVideo items reuse it as well, so they carry the
                                // value of the most recent icons element, or null if none came
                                // earlier.
                                ttype = parser.getAttributeValue(null, "retype");
                            }
                            if (ICON.equals(tagname)) {
                                String id = parser.getAttributeValue(null, "id");
                                String iname = parser.getAttributeValue(null, "name");
                                String ifilename = parser.getAttributeValue(null, "filename");
                                String itype = parser.getAttributeValue(null, "type");
                                String icolor = parser.getAttributeValue(null, "colour");
                                String icon_url = parser.getAttributeValue(null, "image");
                                String url = parser.getAttributeValue(null, "url");
                                icon = new Icon(id, iname, ifilename, itype, icolor, icon_url, url, ttype,
                                        pid, psize, report, iconpath);
                            }
                            if (DMGAMES.equals(tagname)) {
                                dmgames = new ArrayList<DmGame>();
                                parser.getAttributeValue(null, "retype");
                            }
                            if (DMGAME.equals(tagname)) {
                                String id = parser.getAttributeValue(null, "id");
                                String iname = parser.getAttributeValue(null, "name");
                                String ifilename = parser.getAttributeValue(null, "filename");
                                String itype = parser.getAttributeValue(null, "type");
                                String icolor = parser.getAttributeValue(null, "colour");
                                String icon_url = parser.getAttributeValue(null, "image");
                                String url = parser.getAttributeValue(null, "url");
                                // ttype here is the value captured from the last icons element,
                                // not from dmgames.
                                dmgame = new DmGame(id, iname, ifilename, itype, icolor, icon_url, url, ttype,
                                        pid, psize, report, iconpath);
                            }
                            if (DMMAGAZINES.equals(tagname)) {
                                dmmagazines = new ArrayList<DmMagazine>();
                                parser.getAttributeValue(null, "retype");
                            }
                            if (DMMAGAZINE.equals(tagname)) {
                                String id = parser.getAttributeValue(null, "id");
                                String iname = parser.getAttributeValue(null, "name");
                                String ifilename = parser.getAttributeValue(null, "filename");
                                String itype = parser.getAttributeValue(null, "type");
                                String icolor = parser.getAttributeValue(null, "colour");
                                String icon_url = parser.getAttributeValue(null, "image");
                                String url = parser.getAttributeValue(null, "url");
                                dmmagazine = new DmMagazine(id, iname, ifilename, itype, icolor, icon_url, url, ttype,
                                        pid, psize, report, iconpath);
                            }
                            if (DMVIDEOS.equals(tagname)) {
                                dmvideos = new ArrayList<DmVideo>();
                                parser.getAttributeValue(null, "retype");
                            }
                            if (DMVIDEO.equals(tagname)) {
                                String id = parser.getAttributeValue(null, "id");
                                String iname = parser.getAttributeValue(null, "name");
                                String ifilename = parser.getAttributeValue(null, "filename");
                                String itype = parser.getAttributeValue(null, "type");
                                String icolor = parser.getAttributeValue(null, "colour");
                                String icon_url = parser.getAttributeValue(null, "image");
                                String url = parser.getAttributeValue(null, "url");
                                dmvideo = new DmVideo(id, iname, ifilename, itype, icolor, icon_url, url, ttype,
                                        pid, psize, report, iconpath);
                            }
                            if (CATEGORYS.equals(tagname)) {
                                categorys = new ArrayList<Category>();
                                // Every Category in this section gets this url. Categories take
                                // pid, psize and iconpath from the page but not report.
                                curl = parser.getAttributeValue(null, "url");
                            }
                            if (CATEGORY.equals(tagname)) {
                                String id = parser.getAttributeValue(null, "id");
                                String iname = parser.getAttributeValue(null, "name");
                                String idesc = parser.getAttributeValue(null, "desc");
                                // The seven-argument form omits report, unlike the other
                                // page-linked items.
                                category = new Category(id, iname, idesc, curl,
                                        pid, psize, iconpath);
                            }

                            if (TEXTADS.equals(tagname)) {
                                textads = new ArrayList<TextAd>();
                                textAdType = parser.getAttributeValue(null, "retype");
                            }
                            if (TEXTAD.equals(tagname)) {

                                String id = parser.getAttributeValue(null, "id");
                                String tbiaoti = parser
                                        .getAttributeValue(null, "name");
                                String tfilename = parser.getAttributeValue(
                                        null, "filename");
                                String tfiletype = parser.getAttributeValue(null,
                                        "type");
                                String turl = parser
                                        .getAttributeValue(null, "url");
                                String adcolum = parser.getAttributeValue(null,
                                        "adcolum");
                                // Argument order differs from the read order: turl comes before
                                // tfiletype.
                                textad = new TextAd(id, tbiaoti, tfilename, turl, tfiletype, textAdType, adcolum);
                            }

                            // Notification bar wrappers read no attributes, and their items carry
                            // no page fields.
                            if (NOTIFICATIONBARGAMES.equals(tagname)) {
                                notificationbargames = new ArrayList<NotificationBarGame>();
                            }
                            if (NOTIFICATIONBARGAME.equals(tagname)) {
                                String id = parser.getAttributeValue(null, "id");
                                String nickName = parser.getAttributeValue(null, "nickName");
                                String title = parser.getAttributeValue(null, "title");
                                String content = parser.getAttributeValue(null, "content");
                                String url = parser.getAttributeValue(null, "url");

                                notificationbargame = new NotificationBarGame(id, nickName, title, content, url);
                            }

                            if (NOTIFICATIONBARCXS.equals(tagname)) {
                                notificationbarcxs = new ArrayList<NotificationBarCx>();
                            }
                            if (NOTIFICATIONBARCX.equals(tagname)) {
                                String id = parser.getAttributeValue(null, "id");
                                String nickName = parser.getAttributeValue(null, "nickName");
                                String title = parser.getAttributeValue(null, "title");
                                String content = parser.getAttributeValue(null, "content");
                                String url = parser.getAttributeValue(null, "url");

                                // Passes title before nickName, the reverse of the
                                // NotificationBarGame call above; the Zz and Video calls below use
                                // this same title-first order.
                                notificationbarcx = new NotificationBarCx(id, title, nickName, content, url);
                            }

                            if (NOTIFICATIONBARZZS.equals(tagname)) {
                                notificationbarzzs = new ArrayList<NotificationBarZz>();
                            }
                            if (NOTIFICATIONBARZZ.equals(tagname)) {
                                String id = parser.getAttributeValue(null, "id");
                                String nickName = parser.getAttributeValue(null, "nickName");
                                String title = parser.getAttributeValue(null, "title");
                                String content = parser.getAttributeValue(null, "content");
                                String url = parser.getAttributeValue(null, "url");

                                notificationbarzz = new NotificationBarZz(id, title, nickName, content, url);
                            }

                            if (NOTIFICATIONBARVIDEOS.equals(tagname)) {
                                notificationbarvideos = new ArrayList<NotificationBarVideo>();
                            }
                            if (NOTIFICATIONBARVIDEO.equals(tagname)) {
                                String id = parser.getAttributeValue(null, "id");
                                String nickName = parser.getAttributeValue(null, "nickName");
                                String title = parser.getAttributeValue(null, "title");
                                String content = parser.getAttributeValue(null, "content");
                                String url = parser.getAttributeValue(null, "url");

                                notificationbarvideo = new NotificationBarVideo(id, title, nickName, content, url);
                            }

                            if (RECOMMENDS.equals(tagname)) {
                                recommends = new ArrayList<Recommend>();
                                // This section's shared value comes from the "type" attribute, not
                                // "retype" as in most other wrappers.
                                reportType = parser.getAttributeValue(null, "type");
                            }
                            if (RECOMMEND.equals(tagname)) {
                                String id = parser.getAttributeValue(null, "id");
                                String pname = parser.getAttributeValue(null,
                                        "name");
                                String pico = parser.getAttributeValue(null,
                                        "image");
                                String purl = parser.getAttributeValue(null,
                                        "url");
                                // This is the nine-argument Recommend form, with no description,
                                // unlike the ten-argument call in fetchProducts.
                                recommend = new Recommend(id, pname, pico, purl,
                                        reportType, pid,
                                        psize, report, iconpath);
                            }

                            break;
                        // Item end tags append to the list that their wrapper opened, so items
                        // must be nested inside their wrapper. Otherwise the add runs on a null
                        // list, the exception reaches the catch below, the file is deleted and
                        // null is returned.
                        case XmlPullParser.END_TAG:
                            if (PAGE.equals(tagname)) {
                                // put replaces any earlier value, so if a document has two Page
                                // elements, or two of any wrapper, only the last one stays in the
                                // map.
                                hashMap.put(PAGE, p);
                                p = null;
                            }
                            if (SEARCHS.equals(tagname)) {
                                hashMap.put(SEARCHS, searchs);
                                // Clearing the variable means an item outside any searchs element
                                // fails at the add below instead of joining an already stored
                                // list.
                                searchs = null;
                            }
                            if (SEARCH.equals(tagname)) {
                                searchs.add(search);
                                search = null;
                            }
                            if (NAVIGATION.equals(tagname)) {
                                hashMap.put(NAVIGATION, navigation);
                                navigation = null;
                            }
                            if (ICONS.equals(tagname)) {
                                hashMap.put(ICONS, icons);
                                icons = null;
                            }
                            if (ICON.equals(tagname)) {
                                icons.add(icon);
                                icon = null;
                            }

                            if (DMGAMES.equals(tagname)) {
                                hashMap.put(DMGAMES, dmgames);
                                dmgames = null;
                            }
                            if (DMGAME.equals(tagname)) {
                                dmgames.add(dmgame);
                                dmgame = null;
                            }

                            if (DMMAGAZINES.equals(tagname)) {
                                hashMap.put(DMMAGAZINES, dmmagazines);
                                dmmagazines = null;
                            }

                            if (DMMAGAZINE.equals(tagname)) {
                                dmmagazines.add(dmmagazine);
                                dmmagazine = null;
                            }

                            if (DMVIDEOS.equals(tagname)) {
                                hashMap.put(DMVIDEOS, dmvideos);
                                dmvideos = null;
                            }

                            if (DMVIDEO.equals(tagname)) {
                                dmvideos.add(dmvideo);
                                dmvideo = null;
                            }

                            if (CATEGORYS.equals(tagname)) {
                                hashMap.put(CATEGORYS, categorys);
                                categorys = null;
                            }
                            if (CATEGORY.equals(tagname)) {
                                categorys.add(category);
                                category = null;
                            }

                            if (TEXTADS.equals(tagname)) {
                                hashMap.put(TEXTADS, textads);
                                textads = null;
                            }
                            if (TEXTAD.equals(tagname)) {
                                textads.add(textad);
                                textad = null;
                            }

                            if (NOTIFICATIONBARGAMES.equals(tagname)) {
                                hashMap.put(NOTIFICATIONBARGAMES, notificationbargames);
                                notificationbargames = null;
                            }
                            if (NOTIFICATIONBARGAME.equals(tagname)) {
                                notificationbargames.add(notificationbargame);
                                notificationbargame = null;
                            }

                            if (NOTIFICATIONBARCXS.equals(tagname)) {
                                hashMap.put(NOTIFICATIONBARCXS, notificationbarcxs);
                                notificationbarcxs = null;
                            }
                            if (NOTIFICATIONBARCX.equals(tagname)) {
                                notificationbarcxs.add(notificationbarcx);
                                notificationbarcx = null;
                            }

                            if (NOTIFICATIONBARZZS.equals(tagname)) {
                                hashMap.put(NOTIFICATIONBARZZS, notificationbarzzs);
                                notificationbarzzs = null;
                            }
                            if (NOTIFICATIONBARZZ.equals(tagname)) {
                                notificationbarzzs.add(notificationbarzz);
                                notificationbarzz = null;
                            }

                            if (NOTIFICATIONBARVIDEOS.equals(tagname)) {
                                hashMap.put(NOTIFICATIONBARVIDEOS, notificationbarvideos);
                                notificationbarvideos = null;
                            }
                            if (NOTIFICATIONBARVIDEO.equals(tagname)) {
                                notificationbarvideos.add(notificationbarvideo);
                                notificationbarvideo = null;
                            }

                            if (RECOMMENDS.equals(tagname)) {
                                hashMap.put(RECOMMENDS, recommends);
                                recommends = null;
                            }
                            if (RECOMMEND.equals(tagname)) {
                                recommends.add(recommend);
                                recommend = null;
                            }
                            break;
                        default:
                            break;
                    }
                    // Advances to the next event. The loop ends once END_DOCUMENT is reached.
                    eventType = parser.next();
                }
                // The finally block still closes the stream before this return takes effect. A
                // file with no recognised tags yields an empty map, not null.
                return hashMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Runs for malformed XML, I/O errors and the null-list case alike.
            file.delete();
        } finally {
            // Closes the stream on every path, including the successful return above.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when the file is missing or after an exception.
        return null;
    }

    /**
     * Builds Recommend objects from product elements, each stamped with the attributes of its
     * enclosing products element. Returns null if the stream is null, if parsing throws, or if no
     * products element was seen. The stream is not closed here, so the caller keeps ownership of
     * it.
     */
    public static ArrayList<Recommend> fetchProducts(InputStream in) {

        if (in != null) {
            int eventType;
            String tagname;
            Recommend recommend = null;
            ArrayList<Recommend> products = null;

            // These hold the products element's attributes and are copied into each product
            // created afterwards.
            String pid = null, psize = null, iconpath = null, report = null,
                    reportType = null;
            try {
                parser.setInput(in, "UTF-8");
                eventType = parser.getEventType();

                while ((eventType != XmlPullParser.END_DOCUMENT)) {
                    tagname = parser.getName();
                    switch (eventType) {

                        case XmlPullParser.START_TAG:

                            if (PRODUCTS.equals(tagname)) {

                                // Each products start tag begins a fresh list, so when there are
                                // two products elements only the items of the last one are
                                // returned.
                                products = new ArrayList<Recommend>();
                                parser.getAttributeValue(null, "categoryId");
                                pid = parser.getAttributeValue(null, "id");
                                psize = parser.getAttributeValue(null, "size");
                                // The retype attribute becomes the reportType argument of each
                                // Recommend.
                                reportType = parser.getAttributeValue(null,
                                        "retype");
                                report = parser.getAttributeValue(null,
                                        "report");
                                iconpath = parser.getAttributeValue(null,
                                        "iconurl");
                            }
                            if (PRODUCT.equals(tagname)) {

                                String ttid = parser.getAttributeValue(null,
                                        "id");
                                String tbiaoti = parser.getAttributeValue(null,
                                        "name");
                                String timage = parser
                                        .getAttributeValue(null, "image");
                                String phone_url = parser.getAttributeValue(
                                        null, "url");
                                String pdescription = parser.getAttributeValue(
                                        null, "desc");

                                // Ten-argument form: the product's desc attribute is passed
                                // between the url and reportType.
                                recommend = new Recommend(ttid, tbiaoti, timage,
                                        phone_url, pdescription, reportType,
                                        pid, psize, report, iconpath);
                            }
                            break;
                        // Only product end tags act. A product outside products adds to a null
                        // list, and the caught exception makes the method return null.
                        case XmlPullParser.END_TAG:
                            if (PRODUCT.equals(tagname)) {
                                products.add(recommend);
                                recommend = null;
                            }
                            break;
                    }
                    eventType = parser.next();
                }
                // Returned as soon as END_DOCUMENT is reached; an input with a products element
                // but no product items gives an empty list.
                return products;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds Advertising objects from ad elements, each carrying the attributes of the enclosing
     * ads element. Returns null if the stream is null, if parsing throws, or if no ads element was
     * seen. The stream is left open for the caller to close.
     */
    public static ArrayList<Advertising> fetchAds(InputStream in) {

        if (in != null) {
            int eventType;
            String tagname;
            Advertising advertising = null;
            ArrayList<Advertising> ads = null;
            // id, size, report, iconpath and retype come from the ads wrapper. The t- and
            // p-prefixed values are per ad, and each ad start tag overwrites all six of them.
            String id = null, size = null, report = null, iconpath = null, retype = null, ttype = null, ttid = null, tbiaoti = null, timage = null, phone_url = null, pdesc = null;
            try {
                parser.setInput(in, "UTF-8");
                eventType = parser.getEventType();

                while ((eventType != XmlPullParser.END_DOCUMENT)) {
                    tagname = parser.getName();
                    switch (eventType) {

                        case XmlPullParser.START_TAG:

                            if (ADS.equals(tagname)) {

                                // A second ads element replaces the list, dropping items collected
                                // under the first.
                                ads = new ArrayList<Advertising>();

                                id = parser.getAttributeValue(null, "id");
                                size = parser.getAttributeValue(null, "size");
                                retype = parser.getAttributeValue(null, "retype");
                                report = parser.getAttributeValue(null, "report");
                                iconpath = parser.getAttributeValue(null, "iconurl");
                            }
                            if (AD.equals(tagname)) {

                                ttid = parser.getAttributeValue(null, "id");
                                tbiaoti = parser.getAttributeValue(null, "name");
                                timage = parser.getAttributeValue(null, "image");
                                phone_url = parser.getAttributeValue(null, "url");
                                ttype = parser.getAttributeValue(null, "type");
                                pdesc = parser.getAttributeValue(null, "desc");

                                // The ad's own fields come first, then its type, then the
                                // wrapper's retype, id, size, report and iconpath.
                                advertising = new Advertising(ttid, tbiaoti, timage, phone_url,
                                        pdesc, ttype, retype, id, size, report, iconpath);
                            }
                            break;
                        case XmlPullParser.END_TAG:

                            // An ad outside any ads element adds to a null list, and the caught
                            // exception makes the method return null.
                            if (AD.equals(tagname)) {
                                ads.add(advertising);
                                advertising = null;
                            }
                            break;
                    }
                    eventType = parser.next();
                }
                return ads;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }
}
