package ru.pelraro.amigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.PermissionTable;

/**
 * The rules of the stored geolocation answers (PermissionTable), which the page's prompt and the
 * geolocation sites screen rest on: one answer per site, the latest one wins.
 */
public class PermissionTableTest extends HostedTest {

    private PermissionTable table;

    @Before
    public void open() {
        table = new PermissionTable(RuntimeEnvironment.getApplication());
        table.open();
    }

    @After
    public void close() {
        table.close();
    }

    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        if (table.getAllPermissions() != null) {
            for (PermissionTable.Permission permission : table.getAllPermissions()) {
                rows.add(permission.getOrigin() + (permission.isAllowed() ? " allowed" : " denied"));
            }
        }
        return rows;
    }

    @Test
    public void aSiteHasNoAnswerUntilOneIsGivenAndThenOnlyItsLatest() {
        assertNull(table.isGeolocationAllowed("https://maps.example/"));
        assertNull(table.getAllPermissions());

        table.allow("https://maps.example/");
        assertTrue(table.isGeolocationAllowed("https://maps.example/"));
        table.deny("https://maps.example/");
        assertFalse(table.isGeolocationAllowed("https://maps.example/"));
        table.allow("https://maps.example/");
        assertEquals(List.of("https://maps.example/ allowed"), stored());
        // The answer is the origin's, not its host's.
        assertNull(table.isGeolocationAllowed("http://maps.example/"));
    }

    @Test
    public void answersAreDeletedBySiteByKindOrAll() {
        table.allow("https://maps.example/");
        table.deny("https://weather.example/");
        table.allow("https://news.example/");
        table.deny("https://shop.example/");

        table.deleteByOrigin("https://news.example/");
        assertEquals(List.of("https://maps.example/ allowed", "https://weather.example/ denied",
                "https://shop.example/ denied"), stored());
        table.deleteByGeo(false);
        assertEquals(List.of("https://maps.example/ allowed"), stored());
        table.deny("https://weather.example/");
        table.deleteByGeo(true);
        assertEquals(List.of("https://weather.example/ denied"), stored());
        table.deleteAll();
        assertNull(table.getAllPermissions());
    }
}
