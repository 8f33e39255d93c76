/*
 * Holds a fixed list of sites, each with a display name, a URL and an icon file name, built once
 * when first requested. MixedListAdapter shows these entries and loads their icons with
 * FaviconCache.displayAsset.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton для доступа к каталогу популярных ресурсов.
 */
public class SiteCatalog {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static SiteCatalog instance;
    private List<Site> sites = new ArrayList<Site>();


    /**
     * The null check and the assignment are not synchronized.
     */
    public static SiteCatalog getInstance() {
        if (instance == null) {
            instance = new SiteCatalog();
        }

        return instance;
    }

    /**
     * The order of these calls is the order getSites returns.
     */
    private SiteCatalog() {
        sites.add(new Site("Portal", "https://portal.example/", "mail.ico"));
        sites.add(new Site("Одноклассники", "http://m.ok.ru/", "ok.png"));
        sites.add(new Site("Вконтакте", "https://m.vk.com", "vk.ico"));
        sites.add(new Site("Новости", "http://touch.news.portal.example/", "news.ico"));
        sites.add(new Site("Спорт", "http://touch.sport.portal.example/", "sport.ico"));
        sites.add(new Site("Афиша", "http://touch.afisha.portal.example/", "afisha.ico"));
        sites.add(new Site("Знакомства", "http://wap.love.portal.example/", "love.ico"));
        sites.add(new Site("Авто", "http://touch.auto.portal.example/", "auto.ico"));
        sites.add(new Site("Дети", "http://touch.deti.portal.example/", "deti.ico"));
        sites.add(new Site("Hi-tech", "http://touch.hi-tech.portal.example/", "hitech.ico"));
        sites.add(new Site("Ответы", "https://touch.otvet.portal.example/", "answers.png"));
        sites.add(new Site("Карты", "http://touch.maps.portal.example/", "maps.png"));
        sites.add(new Site("Товары", "http://m.torg.portal.example/", "tovari.png"));
        sites.add(new Site("Гороскопы", "http://touch.horo.portal.example/", "goro.ico"));
        sites.add(new Site("Здоровье", "http://touch.health.portal.example/", "health.png"));
        sites.add(new Site("Леди", "http://touch.lady.portal.example/", "lady.png"));
        sites.add(new Site("Деньги", "https://m.money.portal.example/", "money.ico"));
        sites.add(new Site("ТВ", "http://touch.tv.portal.example/", "tv.ico"));
    }

    /**
     * Returns the live list, so changes by a caller are seen by every later caller.
     */
    public List<Site> getSites() {
        return sites;
    }

    /**
     * Fields are public and mutable, so callers may read them directly or through the getters.
     */
    public static class Site {
        public String name;
        public String url;
        /**
         * A file name under the assets' favicon folder, not a favicon hash.
         */
        public String iconName;

        public Site(String name, String url, String iconName) {
            this.name = name;
            this.url = url;
            this.iconName = iconName;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        /**
         * @return имя файла иконки
         */
        public String getIconName() {
            return iconName;
        }
    }
}
