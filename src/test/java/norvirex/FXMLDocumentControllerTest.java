/*
 * Drives the real window through TestFX and checks what its controls produce. start builds the
 * stage with Main and caches the toolbar and both charts. Helpers click controls by label and fill
 * the dialogs they open. Tests that need a grid call setGrid first, because Start Animation adds
 * nothing to an empty plot. Mapped lines arrive over time from the animation, so results are
 * awaited with WaitForAsyncUtils instead of read at once.
 */
package norvirex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ScatterChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.DialogPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javax.imageio.ImageIO;

import org.apache.commons.math3.complex.Complex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

@ExtendWith(ApplicationExtension.class)
class FXMLDocumentControllerTest {

    // Looked up once on the FX thread: a lookup through the whole window races the charts'
    // animations.
    private Node controls;
    /**
     * plot holds the grid drawn by Set Grid; result holds the mapped lines the animation adds, and
     * the last loop in startAnimationAddsMappedVerticalLinesFirst relies on series i of one
     * pairing with series i of the other.
     */
    private ScatterChart<Double, Double> plot, result;
    private NumberAxis xAxis;

    /**
     * TestFX runs this on the FX thread before each test, so every test gets a fresh stage and
     * fresh lookups.
     */
    @Start
    @SuppressWarnings("unchecked")
    void start(Stage stage) throws Exception {
        new Main().start(stage);
        // Assumes the root loaded from FXMLDocument.fxml is a BorderPane with the buttons in its
        // top; any other root type fails this cast.
        controls = ((BorderPane) stage.getScene().getRoot()).getTop();
        plot = (ScatterChart<Double, Double>) stage.getScene().lookup("#plotChart");
        result = (ScatterChart<Double, Double>) stage.getScene().lookup("#resultChart");
        xAxis = (NumberAxis) stage.getScene().lookup("#xAxis");
    }

    /**
     * The label is looked up inside the toolbar only, so a dialog button with the same text is
     * never picked by mistake.
     */
    private void click(FxRobot robot, String control) {
        robot.clickOn(robot.from(controls).lookup(control).queryLabeled());
    }

    /**
     * Flushes pending FX events first, so the dialog window opened by the last click exists when
     * it is found by its title.
     */
    private DialogPane dialog(FxRobot robot, String title) {
        WaitForAsyncUtils.waitForFxEvents();
        return robot.from(robot.rootNode(robot.window(title))).lookup(".dialog-pane").query();
    }

    /**
     * Selecting all before typing replaces whatever the field already shows, so the dialog gets
     * exactly the given text.
     */
    private void setGrid(FxRobot robot, String bound) {
        click(robot, "Set Grid");
        DialogPane pane = dialog(robot, "Time Input");
        robot.clickOn(robot.from(pane).lookup(".text-field").queryTextInputControl())
                .push(KeyCode.CONTROL, KeyCode.A).write(bound).clickOn(robot.from(pane).lookup("OK").queryButton());
    }

    /**
     * Fails with a timeout if the animation has added no mapped series within three seconds.
     */
    private XYChart.Series<Double, Double> firstMapped() throws Exception {
        WaitForAsyncUtils.waitFor(3, TimeUnit.SECONDS, () -> !result.getData().isEmpty());
        return result.getData().get(0);
    }

    /**
     * A tolerance of 1e-12 absorbs rounding differences between the value the app stored and the
     * one recomputed here with Complex.
     */
    private static void assertPoint(Complex expected, XYChart.Data<Double, Double> actual) {
        assertEquals(expected.getReal(), actual.getXValue(), 1e-12);
        assertEquals(expected.getImaginary(), actual.getYValue(), 1e-12);
    }

    @Test
    void startShowsBothCharts() {
        assertTrue(plot.getScene().getWindow().isShowing() && plot.isVisible() && result.isVisible());
    }

    @Test
    void setGridDrawsLinesOnlyForANumberOfAtLeastOne(FxRobot robot) {
        setGrid(robot, "4");
        // A bound of 4 gives 18 series, and the x axis runs one unit past the bound on each side.
        assertEquals(18, plot.getData().size());
        assertEquals(-5, xAxis.getLowerBound());
        assertEquals(5, xAxis.getUpperBound());

        // Text that is not a number, and a number below one, both clear the earlier grid and draw
        // none.
        setGrid(robot, "abc");
        assertTrue(plot.getData().isEmpty());
        setGrid(robot, "0.5");
        assertTrue(plot.getData().isEmpty());
    }

    @Test
    void chosenMappingMapsTheNextAnimation(FxRobot robot) throws Exception {
        click(robot, "Set Function");
        DialogPane pane = dialog(robot, "Function Dialog");
        // Choosing 1/z replaces the default sine, so the expected point below is 1 divided by the
        // first grid point.
        robot.clickOn(robot.from(pane).lookup(".combo-box").queryComboBox()).clickOn("1/z")
                .clickOn(robot.from(pane).lookup("OK").queryButton());
        setGrid(robot, "4");
        // Read before the animation starts, so the expected value comes from the very point mapped
        // first.
        XYChart.Data<Double, Double> z = plot.getData().get(0).getData().get(0);
        click(robot, "Start Animation");
        assertPoint(Complex.ONE.divide(new Complex(z.getXValue(), z.getYValue())), firstMapped().getData().get(0));
    }

    @Test
    void startAnimationAddsMappedVerticalLinesFirst(FxRobot robot) throws Exception {
        click(robot, "Start Animation");
        // Waits well past the time a first line would take, to show that starting with no grid
        // adds nothing.
        robot.sleep(1500);
        assertTrue(result.getData().isEmpty());

        setGrid(robot, "4");
        click(robot, "Start Animation");
        // The second point tells a vertical line (x fixed) from a horizontal one: sin(z) by default.
        XYChart.Data<Double, Double> z = plot.getData().get(0).getData().get(1);
        // An x of -4, the left edge for a bound of 4, marks series 0 as a vertical line.
        assertEquals(-4, z.getXValue());
        assertPoint(new Complex(z.getXValue(), z.getYValue()).sin(), firstMapped().getData().get(1));

        // Pressed again while running, it starts over alone: the earlier animation adds nothing more.
        click(robot, "Start Animation");
        // After the restart, each mapped series must match the plot series at its own index; a
        // line left over from the first run would shift that pairing.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> result.getData().size() >= 2);
        for (int i = 0; i < result.getData().size(); i++) {
            z = plot.getData().get(i).getData().get(1);
            assertPoint(new Complex(z.getXValue(), z.getYValue()).sin(), result.getData().get(i).getData().get(1));
        }
    }

    @Test
    void stopAnimationKeepsTheLinesDrawn(FxRobot robot) throws Exception {
        setGrid(robot, "4");
        click(robot, "Start Animation");
        // Waits for a first line so that Stop interrupts an animation that is really running.
        firstMapped();
        click(robot, "Stop Animation");
        int drawn = result.getData().size();
        // Gives a still-running animation time to add lines; the count must stay the same.
        robot.sleep(2500);
        assertEquals(drawn, result.getData().size());
    }

    @Test
    void saveImageWritesThePictureOfBothCharts(FxRobot robot, @TempDir File home) throws Exception {
        // The dialog opens in the user's home, so only the name is typed.
        System.setProperty("user.home", home.getPath());
        // Under Xvfb with no window manager the platform's file dialog takes keys only once X focus
        // has gone back to the root window, as it does when a dialog closes.
        closeAbout(robot);
        click(robot, "Save Image");
        // Lets the platform's file dialog open and take focus before any key is sent.
        robot.sleep(2000);
        // The file dialog holds the FX thread, so AWT types the name.
        Robot keys = new Robot();
        // A short pause between events lets the dialog handle each key in turn.
        keys.setAutoDelay(20);
        for (char c : "out.png".toCharArray()) {
            keys.keyPress(KeyEvent.getExtendedKeyCodeForChar(c));
            keys.keyRelease(KeyEvent.getExtendedKeyCodeForChar(c));
        }
        robot.sleep(500);
        keys.keyPress(KeyEvent.VK_ENTER);
        keys.keyRelease(KeyEvent.VK_ENTER);
        File file = new File(home, "out.png");
        // Waits for the file to appear, then pauses so writing can finish before it is read back.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, file::isFile);
        robot.sleep(500);
        // The width must match the charts' shared parent within one pixel, so the image covers the
        // whole container, not one chart.
        assertEquals(plot.getParent().getLayoutBounds().getWidth(), ImageIO.read(file).getWidth(), 1);
    }

    @Test
    void aboutShowsTheDialogWithTheLogo(FxRobot robot) {
        closeAbout(robot);
    }

    /**
     * Shared by two tests: checks the About header and that its logo loaded, then closes the
     * dialog with OK.
     */
    private void closeAbout(FxRobot robot) {
        click(robot, "About");
        DialogPane pane = dialog(robot, "About");
        assertEquals("Example Institute", pane.getHeaderText());
        // isError turns true when the image could not be loaded, such as from a missing resource.
        assertFalse(((ImageView) pane.getGraphic()).getImage().isError());
        robot.clickOn(robot.from(pane).lookup("OK").queryButton());
    }
}
