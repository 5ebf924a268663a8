/*
 * Opens a Swing window that draws a Cubic through its Projection, with three spinners for
 * rotation, elevation and focus. The spinners' change listeners pass their values to
 * CubicComponent setters, which update the shared projection and repaint. After showing the frame,
 * the constructor calls play(). play() loops forever, stepping rotation and elevation every 100 ms
 * and writing the values back into the spinners, so the animation and the spinners both drive the
 * same Projection. play() runs on the thread that called the constructor, which from main is the
 * main thread and not the Swing event thread.
 */
package com.fr.chart.chartattr;

import com.fr.base.ScreenResolution;
import com.fr.base.background.ColorBackground;
import com.fr.chart.chartglyph.Cubic;
import com.fr.log.FineLoggerFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CubicDemo extends JFrame {

    private static final long serialVersionUID = 6195542986931264012L;
    /**
     * Created in init; it must exist before the constructor calls play.
     */
    CubicComponent comp;
    //组件
    JSpinner rotation_spinner, elevation_spinner, focus_spinner;

    public CubicDemo() //构造方法
    {
        init();

        setSize(800, 600);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Cubic Demo");
        setVisible(true); //显示窗口

        // play never returns, so this must stay the constructor's last step and the constructor
        // itself never completes.
        comp.play(); //播放
    }

    private void init() {
        JPanel c = (JPanel) getContentPane();
        c.setLayout(new BorderLayout());
        //立体组件
        comp = new CubicComponent(new Cubic(0.0, 0.0, 200.0, 200.0));
        c.add(comp, BorderLayout.CENTER);

        JPanel control_panel = new JPanel();
        c.add(control_panel, BorderLayout.SOUTH);

        rotation_spinner = new JSpinner();
        // The spinners start from the projection's current values, so the controls match the first
        // frame drawn.
        rotation_spinner.setValue(new Integer(
                comp.getCubic().getProjection().getRotation()
        ));
        elevation_spinner = new JSpinner();
        elevation_spinner.setValue(new Integer(
                comp.getCubic().getProjection().getElevation()
        ));
        focus_spinner = new JSpinner();
        focus_spinner.setValue(new Integer(
                comp.getCubic().getProjection().getFocus()
        ));

        // Three rows, each pairing a label with its spinner.
        control_panel.setLayout(new GridLayout(3, 2));
        control_panel.add(new JLabel("水平转角:"));
        control_panel.add(rotation_spinner);

        control_panel.add(new JLabel("上下仰角:"));
        control_panel.add(elevation_spinner);

        control_panel.add(new JLabel("透视系数:"));
        control_panel.add(focus_spinner);

        //添加事件监听
        rotation_spinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                // The spinner value is read as a Number and cast to int, which drops any
                // fractional part.
                int i = (int) ((Number) rotation_spinner.getValue()).doubleValue();
                comp.setRotaion(i);
            }
        });

        elevation_spinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                int i = (int) ((Number) elevation_spinner.getValue()).doubleValue();
                comp.setElevation(i);
            }
        });

        focus_spinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                int i = (int) ((Number) focus_spinner.getValue()).doubleValue();
                comp.setFocus(i);
            }
        });
    }

    private class CubicComponent extends JComponent {

        private static final long serialVersionUID = 937932901270377519L;
        //立体
        Cubic cubic = null;

        public CubicComponent(Cubic cubic) {
            this.cubic = cubic;
            this.cubic.getProjection().setMode((byte) 1);
            this.cubic.setBackground(ColorBackground.getInstance(Color.ORANGE));
        }

        public void paintComponent(Graphics g) {
            // Shifts the origin 300 pixels right and 100 down for this paint call, so the cube is
            // drawn away from the component's top-left corner.
            g.translate(300, 100);

            cubic.draw(g, ScreenResolution.getScreenResolution());
        }

        /**
         * 播放
         */
        public void play() {
            // r grows by 10 on each outer pass. The inner loop sets i to 0, 10, up to 350, 36
            // steps of 100 ms, about 3.6 s per pass. The first pass sets rotation from 10 to 360
            // and elevation from 0 to 350; the second starts rotation at 20.
            int r = 0;

            while (true) {
                r = r + 10;
                for (int i = 0; i < 360; i = i + 10) {
                    cubic.getProjection().setRotation(i + r);
                    //更新转角
                    rotation_spinner.setValue(new Integer(i + r));
                    cubic.getProjection().setElevation(i);
                    //更新仰角
                    elevation_spinner.setValue(new Integer(i));
                    //刷新
                    repaint();

                    try {
                        // An exception while sleeping is only logged, and the animation continues.
                        Thread.sleep(100);
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error("CubicComponent is error", e);
                    }
                }
            }
        }

        /**
         * 设置转角
         *
         * @param i
         */
        public void setRotaion(int i) {
            cubic.getProjection().setRotation(i);
            //刷新
            repaint();
        }

        /**
         * 设置仰角
         *
         * @param i
         */
        public void setElevation(int i) {
            cubic.getProjection().setElevation(i);
            //刷新
            repaint();
        }

        /**
         * 设置透视系数
         *
         * @param i
         */
        public void setFocus(int i) {
            cubic.getProjection().setFocus(i);
            //刷新
            repaint();
        }

        /**
         * @return Returns the cubic.
         */
        public Cubic getCubic() {
            return cubic;
        }
    }

    public static void main(String[] args) {
        new CubicDemo();
    }
}
