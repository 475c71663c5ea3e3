/*
 * Drives an interactive picture of a complex mapping: the user picks a function of z, enters a
 * bound that defines a square grid of horizontal and vertical lines on the left chart, then
 * animates the image of each grid line under that function onto the result chart. setGrid fills
 * the shared vertical and horizontal lists and startAnimation reads them, so setGrid must run
 * before an animation can show anything. func starts as sin(z) from initialize and setFunc
 * replaces it. One Timeline reveals one mapped series per second and can be paused or replaced,
 * and the whole pane can be saved as a PNG.
 */
package norvirex;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ScatterChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;
import javafx.util.Duration;

import org.apache.commons.math3.complex.Complex;

public class FXMLDocumentController implements Initializable {
    
    @FXML
    private ScatterChart<Double, Double> plotChart;
    @FXML
    private ScatterChart<Double, Double> resultChart;

    @FXML
    private HBox holderPane;
    @FXML
    private NumberAxis xAxis;
    @FXML
    private NumberAxis yAxis;
    @FXML
    private NumberAxis xAxis1;
    @FXML
    private NumberAxis yAxis1;

    /**
     * Each series here is one grid line x = constant, sampled along y; horizontal holds the lines
     * y = constant.
     */
    private List<XYChart.Series<Double, Double>> vertical;
    private List<XYChart.Series<Double, Double>> horizontal;
    /**
     * Images of the source lines under func, rebuilt by every startAnimation in the same order as
     * their sources.
     */
    private List<XYChart.Series<Double, Double>> verticalResult;
    private List<XYChart.Series<Double, Double>> horizontalResult;
    /**
     * Half-width of the square grid, overwritten by setGrid from user input.
     */
    private double bound = 3;
    /**
     * Spacing between neighbouring grid lines, derived from bound in setGrid.
     */
    private double gap = 0.5;
    /**
     * Step between sample points along a line; at bound 3 this gives roughly 600 points per line,
     * each a chart node.
     */
    private double interval = 0.01;
    private Function<Complex, Complex> func;
    private Timeline timeline;

    @FXML
    void handleHelpAction(ActionEvent event) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("About");
        alert.setHeaderText("Example Institute");
        alert.setContentText("Developed by Alex Sample\n" +
                "Under Supervision of Dr. Jordan Placeholder\n" +
                "Copyrights all rights reserved.");

        alert.setGraphic(new ImageView(new Image(this.getClass().getResource("logo.png").toExternalForm())));

        alert.showAndWait();


    }

    @FXML
    private void setFunc(ActionEvent event) {
        List<String> choices = new ArrayList<>();
        choices.add("z^2");
        choices.add("1/z");
        choices.add("e^z");
        choices.add("(z-1)/(z+1)");
        choices.add("z+1");
        choices.add("2z+1");
        choices.add("exp(z)");

        ChoiceDialog<String> dialog = new ChoiceDialog<>("z^2", choices);
        dialog.setTitle("Function Dialog");
        dialog.setHeaderText("Mapping Function");
        dialog.setContentText("Please Choose your Mappin Function:");

        Optional<String> result = dialog.showAndWait();
        // Cancelling the dialog leaves func as it was.
        result.ifPresent(choice -> {
            switch (choice) {
                case "z^2":
                    func = (z) -> z.multiply(z);
                    break;
                case "1/z":
                    func = (z) -> Complex.ONE.divide(z);
                    break;
                case "e^z":
                    // Raises the real number e to z, while the "exp(z)" choice uses Complex.exp;
                    // both give e^z.
                    func = (z) -> (new Complex(Math.E)).pow(z);
                    break;
                case "(z-1)/(z+1)":
                    func = (z) -> (z.subtract(1)).divide(z.add(1));
                    break;
                case "z+1":
                    func = (z) -> z.add(1);
                    break;
                case "2z+1":
                    func = (z) -> z.multiply(2).add(1);
                    break;
                case "exp(z)":
                    func = z -> z.exp();

                    break;
            }
        });
    }

    @FXML
    private void setGrid(ActionEvent event) {
        // Stops a running animation so it does not keep adding old mapped series to the cleared
        // result chart.
        if (timeline != null && timeline.getStatus() == Animation.Status.RUNNING) {
            timeline.stop();
        }
        // The lists are reset before the dialog opens, so a cancelled or rejected input leaves
        // them empty but non-null.
        vertical = new ArrayList<>();
        horizontal = new ArrayList<>();
        plotChart.getData().clear();
        resultChart.getData().clear();

        TextInputDialog dialog = new TextInputDialog("4");
        dialog.setTitle("Time Input");
        dialog.setHeaderText("Time Input");
        dialog.setContentText("Please Enter a Valid Time: ");

        Optional<String> result = dialog.showAndWait();
        result.ifPresent(text -> {
            try {
                bound = Double.parseDouble(text);
                // Grid spacing depends on the chosen bound; bounds below 1 draw nothing
                if (bound >= 4) {
                    gap = 1;
                } else if (bound < 4 && bound >= 2) {
                    // Reached for 2 <= bound < 4; bound exactly 2 lands here, not in the 0.25
                    // branch, because the branches are tested in order.
                    gap = 0.5;
                } else if (bound <= 2 && bound >= 1) {
                    // For example, bound 1.5 gives lines every 0.25.
                    gap = 0.25;
                } else {
                    // Returns from the lambda with both charts already cleared, so nothing is
                    // drawn.
                    return;
                }
                // The axes reach one unit past the grid, e.g. bound 3 shows -4 to 4.
                xAxis.setUpperBound(bound + 1);
                xAxis.setLowerBound(-bound - 1);
                yAxis.setUpperBound(bound + 1);
                yAxis.setLowerBound(-bound - 1);
                // Each j yields one horizontal line y = j and one vertical line x = j; bound 3
                // with gap 0.5 gives j = -3, -2.5, ..., 3, so 13 lines each way.
                for (double j = -bound; j <= bound; j += gap) {
                    XYChart.Series<Double, Double> seriesH = new XYChart.Series<>();
                    // i accumulates 0.01 in floating point, so the last sample may stop just short
                    // of bound.
                    for (double i = -bound; i <= bound; i += interval) {
                        seriesH.getData().add(new XYChart.Data<>(i, j));
                    }
                    XYChart.Series<Double, Double> seriesV = new XYChart.Series<>();
                    for (double i = -bound; i <= bound; i += interval) {
                        seriesV.getData().add(new XYChart.Data<>(j, i));
                    }
                    horizontal.add(seriesH);
                    vertical.add(seriesV);
                }
                plotChart.getData().addAll(vertical);
                plotChart.getData().addAll(horizontal);
            } catch (NumberFormatException ex) {
                // Non-numeric input is only printed; the grid stays empty.
                System.out.println("ex = " + ex);
            }
        });

    }

    @FXML
    private void handleSaveAction(ActionEvent event) {
        // The snapshot is taken before the file dialog opens, so it captures the pane as currently
        // shown.
        WritableImage image = holderPane.snapshot(new SnapshotParameters(), null);

        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("PNG", "*.png"));
        fileChooser.setTitle("Save Image");
        File file = fileChooser.showSaveDialog(null);

        // The JavaFX image is converted to an AWT BufferedImage for ImageUtil, together with the
        // chosen file.
        ImageUtil.addImageWatermark(SwingFXUtils.fromFXImage(image, null),file);
    }

    @FXML
    void startAnimation(ActionEvent event) {
        // Both are null only before the first setGrid call.
        if (vertical == null || horizontal == null)
            return;

        verticalResult = new ArrayList<>();
        horizontalResult = new ArrayList<>();
        resultChart.getData().clear();

        for (XYChart.Series<Double, Double> elem : vertical) {
            XYChart.Series<Double, Double> seriesV = new XYChart.Series<>();
            for (XYChart.Data<Double, Double> data : elem.getData()) {
                // Each sample (x, y) is read as x + iy, and the mapped value is plotted as (real,
                // imaginary).
                Complex mapped = func.apply(new Complex(data.getXValue(), data.getYValue()));
                seriesV.getData().add(new XYChart.Data<>(mapped.getReal(), mapped.getImaginary()));
            }
            verticalResult.add(seriesV);
        }

        for (XYChart.Series<Double, Double> elem : horizontal) {
            XYChart.Series<Double, Double> seriesH = new XYChart.Series<>();
            for (XYChart.Data<Double, Double> data : elem.getData()) {
                Complex mapped = func.apply(new Complex(data.getXValue(), data.getYValue()));
                seriesH.getData().add(new XYChart.Data<>(mapped.getReal(), mapped.getImaginary()));
            }
            horizontalResult.add(seriesH);
        }

        // Replaces any earlier timeline so two animations never add to the chart at once.
        if (timeline != null) {
            timeline.stop();
        }
        timeline = new Timeline();

        // Each cycle adds one mapped series: first all vertical lines, then all horizontal ones
        timeline.getKeyFrames().addAll(new KeyFrame(Duration.millis(1000),
                new EventHandler<ActionEvent>() {
                    // The counters live in this single handler instance, so they advance across
                    // cycles; pausing keeps them, while a new startAnimation starts again at zero.
                    private int firstIndex = 0, secondIndex = 0;

                    @Override
                    public void handle(ActionEvent actionEvent) {
                        if (firstIndex < verticalResult.size()) {
                            resultChart.getData().add(verticalResult.get(firstIndex));
                            firstIndex++;
                        } else if (secondIndex < horizontalResult.size()) {
                            resultChart.getData().add(horizontalResult.get(secondIndex));
                            secondIndex++;
                        } else {
                            timeline.stop();
                        }
                    }
                }));
        // One cycle per series, so 13 vertical plus 13 horizontal lines run 26 cycles, about 26
        // seconds at 1000 ms per frame.
        timeline.setCycleCount(verticalResult.size() + horizontalResult.size());
        timeline.play();
    }

    @FXML
    void stopAnimation(ActionEvent event) {
        if (timeline != null) {
            // Pausing keeps the timeline position, unlike setGrid and startAnimation, which stop
            // it.
            timeline.pause();
        }
    }

    /**
     * Called once the FXML fields are injected; the default computes sin(x+iy) = sin x cosh y + i
     * cos x sinh y by hand, so startAnimation works before setFunc is ever used.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Default mapping: sin(z)
        func = z -> new Complex(Math.sin(z.getReal())*Math.cosh(z.getImaginary()),
                Math.cos(z.getReal())*Math.sinh(z.getImaginary()));
    }
}
