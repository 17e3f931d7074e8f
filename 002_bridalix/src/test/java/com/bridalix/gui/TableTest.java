/*
 * Drives the table applet through its public methods and synthetic mouse and key events, then
 * checks displayed row order, cell labels, recorded TableEvents and requested documents. Each test
 * calls start, which loads examples/table.params plus test-specific parameters and gives the
 * applet a dynamic proxy acting as both stub and context. The proxy answers parameter lookups and
 * records showDocument calls, while a listener records every event. After each test the applet is
 * stopped and the frame disposed. Click coordinates depend on the layout given in the class
 * comment.
 */
package com.bridalix.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * The table applet started as the host example starts it (stub and context, a frame, init, start),
 * on examples/table.params and its data file. Rows: 0 Anderson 1250.5, 1 Brown 87.25, 2 Durand 310,
 * 3 Hansen 99.9, 4 Orchard Ltd 4020.125 (with a row URL), 5 Yamada 15. Clicks use the default
 * font's layout: header at y 10, row p at y 31 + 16 p, filter bar at the bottom.
 */
public class TableTest {

    Frame frame = new Frame();
    Table table = new Table();
    /**
     * shown holds "url target" strings passed to showDocument; events holds each TableEvent in
     * arrival order.
     */
    Vector shown = new Vector(), events = new Vector();

    Table start(String extra) throws Exception {
        // The locale is fixed to US so that labels such as "4,020.12" and "04 Jan 2021" do not
        // depend on the machine.
        Locale.setDefault(Locale.US);
        final Properties p = new Properties();
        p.load(new FileInputStream("examples/table.params"));
        // The extra text is read as properties after the file, so a key=value line in it overrides
        // the file's value.
        p.load(new java.io.StringReader(extra));
        // Both getDocumentBase and getCodeBase answer with this URL, so the data file named in the
        // parameters resolves inside examples.
        final String base = new File("examples/table.params").toURI().toURL().toString();
        InvocationHandler host = new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
                String name = m.getName();
                if (name.equals("getParameter"))
                    for (Object key : p.keySet()) if (((String) key).equalsIgnoreCase((String) args[0])) return p.get(key);
                if (name.equals("showDocument")) shown.addElement(args[0] + " " + args[1]);
                if (name.startsWith("get") && name.endsWith("Base")) return new java.net.URL(base);
                // getAppletContext returns the proxy itself, since it implements both interfaces;
                // isActive answers true, and every other method gets null.
                return name.equals("getAppletContext") ? proxy : name.equals("isActive") ? (Object) Boolean.TRUE : null;
            }
        };
        table.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AppletStub.class, AppletContext.class}, host));
        // The listener is registered before init and start, so the first recorded event is the
        // data-loaded event that the first test checks.
        table.addTableListener(new TableListener() {
            public void tableSelection(TableEvent e) {
                events.addElement(e);
            }
        });
        frame.add(table);
        // The click coordinates used by the tests assume this 640x260 frame.
        frame.setSize(640, 260);
        table.init();
        frame.setVisible(true);
        // The frame is made visible before start, and the tests wait 300 ms afterwards before
        // acting.
        table.start();
        Thread.sleep(300);
        return table;
    }

    @After
    public void stop() {
        table.stop();
        frame.dispose();
    }

    void click(int x, int y) {
        long now = System.currentTimeMillis();
        // A press and a release with one timestamp and a click count of 1; two calls in a row
        // serve as the double click in the URL test.
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** Clicks the filter field at x, types the text and presses Enter. */
    void filter(int x, String text) {
        // Ten pixels above the bottom lies the filter bar.
        filter(x, table.getHeight() - 10, text);
    }

    void filter(int x, int y, String text) {
        click(x, y);
        for (int i = 0; i < text.length(); i++)
            table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, text.charAt(i)));
        table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
    }

    TableEvent lastEvent() {
        return (TableEvent) events.lastElement();
    }

    @Test
    public void gridShowsHeaderRowsFormattedNumbersAndTotal() throws Exception {
        start("");
        assertEquals("Customer", table.getHeader(0));
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5}, table.getDisplayedRows());
        // Worked: 4020.125 shows with grouping and two decimals as 4,020.12, and 15 shows as
        // 15.00.
        assertEquals("4,020.12", table.getCellLabel(4, 2));
        assertEquals("15.00", table.getCellLabel(5, 2));
        assertEquals("04 Jan 2021", table.getCellLabel(3, 3));
        assertTrue(table.isTotalRowOn(2));
        Field total = Table.class.getDeclaredField("columnTotal");
        total.setAccessible(true);
        // The private total is read by reflection: 1250.5 + 87.25 + 310 + 99.9 + 4020.125 + 15 =
        // 5782.775.
        assertEquals(5782.775, ((double[]) total.get(table))[2], 1e-9);
        assertEquals(4, ((TableEvent) events.firstElement()).getType());
    }

    @Test
    public void headerClickSortsAndSecondClickReverses() throws Exception {
        start("");
        // x 340 is in the amount column, so the ascending order is 15, 87.25, 99.9, 310, 1250.5
        // and 4020.125, which gives rows 5, 1, 3, 2, 0, 4.
        click(340, 10);
        assertArrayEquals(new int[] {5, 1, 3, 2, 0, 4}, table.getDisplayedRows());
        assertEquals(5, lastEvent().getType());
        click(340, 10);
        assertArrayEquals(new int[] {4, 0, 2, 3, 1, 5}, table.getDisplayedRows());
    }

    @Test
    public void typingInTheFilterBarShowsMatchingRows() throws Exception {
        start("");
        // ">100" keeps rows 0, 2 and 4; the name filter "*an*" then applies on top of it, so
        // Hansen stays hidden and Anderson and Durand remain.
        filter(340, ">100");
        assertArrayEquals(new int[] {0, 2, 4}, table.getDisplayedRows());
        filter(80, "*an*");
        assertArrayEquals(new int[] {0, 2}, table.getDisplayedRows());
    }

    @Test
    public void filterFieldAboveTheHorizontalScrollbarTakesClicksOnItsLowerPart() throws Exception {
        start("columnWidth=300,300,300,300");
        // The field is painted from 35 to 17 px above the bottom, over the 15 px scrollbar.
        filter(80, table.getHeight() - 19, "brown");
        assertArrayEquals(new int[] {1}, table.getDisplayedRows());
    }

    @Test
    public void headerTooltipAppearsAfterTheDelayGivenAsAppletParameter() throws Exception {
        start("tooltipHeader_0=Customer name\ntooltipDelayHeader=100");
        // A move with no button over the first header cell, followed by a wait well beyond the 100
        // ms delay.
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, 80, 10, 0, false));
        Thread.sleep(500);
        Field on = Table.class.getDeclaredField("tooltipOn");
        on.setAccessible(true);
        assertTrue(on.getBoolean(table));
    }

    @Test
    public void rowClickSelectsAndDoubleClickOnUrlShowsIt() throws Exception {
        start("");
        // y 47 is display position 1, which is Brown while the table is unsorted.
        click(200, 31 + 16);
        assertTrue(table.isRowSelected(1));
        assertEquals(0, lastEvent().getType());
        assertEquals(1, lastEvent().getRow());
        assertEquals("Brown", lastEvent().getRowData()[0]);
        // y 95 is position 4, Orchard Ltd, the row with a URL; two quick clicks form the double
        // click that shows it with target _self.
        click(200, 31 + 4 * 16);
        click(200, 31 + 4 * 16);
        assertEquals(2, lastEvent().getType());
        assertEquals("https://example.org/customers/orchard _self", shown.lastElement());
    }

    @Test
    public void dateThatDoesNotParseShowsAsTextAndStillSorts() throws Exception {
        start("");
        // The date column of row 3 now holds text that is not a date.
        table.setParameter("row_3", "Hansen,Oslo,99.9,soon");
        assertEquals("soon", table.getCellLabel(3, 3));
        // x 460 is in the date column; the expected order puts the text row first, before the
        // dated rows.
        click(460, 10);
        assertArrayEquals(new int[] {3, 4, 2, 0, 1, 5}, table.getDisplayedRows());
    }

    @Test
    public void filterRules() throws Exception {
        start("");
        // Each case gives a column, a filter and the expected rows. "100>" acts like ">100", and a
        // comparison with text matches nothing. Plain text must match the whole cell, ignoring
        // case, so "b" finds nothing, while * stands for any run of characters, so "an*" finds
        // Anderson but not Hansen.
        String[][] cases = {{"2", "<100", "1, 3, 5"}, {"2", "100>", "0, 2, 4"}, {"2", ">=310", "0, 2, 4"},
            {"2", "<=15", "5"}, {"2", "<>15", "0, 1, 2, 3, 4"}, {"2", "310", "2"}, {"2", ">abc", ""},
            {"0", "BROWN", "1"}, {"0", "an*", "0"}, {"0", "*a", "5"}, {"0", "*rd*", "4"}, {"0", "b", ""}};
        for (int i = 0; i < cases.length; i++) {
            int column = Integer.parseInt(cases[i][0]);
            table.setFilter(column, cases[i][1]);
            // Comparing the Arrays.toString form lets an empty result be checked as "[]"; the
            // message is the filter text.
            assertEquals(cases[i][1], "[" + cases[i][2] + "]", Arrays.toString(table.getDisplayedRows()));
            // The filter is cleared so the next case starts from all rows.
            table.setFilter(column, "");
        }
    }

    @Test
    public void sortRulesKeptThroughRowRemoval() throws Exception {
        start("");
        // Direction 1 sorts descending: names reversed give 5 to 0, and then direction 0 on the
        // date column gives 4, 2, 0, 1, 3, 5.
        table.sortColumn(0, 1);
        assertArrayEquals(new int[] {5, 4, 3, 2, 1, 0}, table.getDisplayedRows());
        table.sortColumn(3, 0);
        assertArrayEquals(new int[] {4, 2, 0, 1, 3, 5}, table.getDisplayedRows());
        // ">90" hides Brown and Yamada, and descending amounts then give 4, 0, 2, 3.
        table.setFilter(2, ">90");
        table.sortColumn(2, 1);
        assertArrayEquals(new int[] {4, 0, 2, 3}, table.getDisplayedRows());
        // Brown, row 1, is already filtered out; rows 2 to 5 become 1 to 4, so the shown order 4,
        // 0, 2, 3 becomes 3, 0, 1, 2 with the filter and sort kept.
        table.removeRow(1);
        // The rows above renumber down, with their numbers.
        assertEquals("Durand 310.00", table.getCellLabel(1, 0) + " " + table.getCellLabel(1, 2));
        assertEquals("Yamada 15.00", table.getCellLabel(4, 0) + " " + table.getCellLabel(4, 2));
        assertArrayEquals(new int[] {3, 0, 1, 2}, table.getDisplayedRows());
    }

    @Test
    public void endKeyInAnEmptyFilterFieldThenTypingFilters() throws Exception {
        start("");
        // Focuses the city filter field and presses End while it is empty; typing must still
        // filter, and only Hansen's row has Oslo.
        click(200, table.getHeight() - 10);
        table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
        filter(200, "Oslo");
        assertArrayEquals(new int[] {3}, table.getDisplayedRows());
    }

    @Test
    public void alternateRowBackgroundWithCountZeroStillPaints() throws Exception {
        start("alternateRowBackground=#eeeeee,0");
        // Passes when painting with a count of zero throws nothing.
        table.paint(new BufferedImage(640, 260, BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    @Test
    public void setCellOnANumberColumnSortsByTheNewNumber() throws Exception {
        start("");
        // The new text is taken as a number: in ascending order 5000 comes after 4020.125, so row
        // 3 moves last.
        table.setCell(3, 2, "5000");
        click(340, 10);
        assertArrayEquals(new int[] {5, 1, 2, 0, 4, 3}, table.getDisplayedRows());
    }

    @Test
    public void localeChangeFormatsNumbersInTheNewLocale() throws Exception {
        start("");
        // The German locale swaps the grouping and decimal separators.
        table.setLocale(Locale.GERMANY);
        assertEquals("4.020,12", table.getCellLabel(4, 2));
    }
}
