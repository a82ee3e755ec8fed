package com.obterel.javaclient;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import unnamed.CurveTable;

/**
 * Modal video settings: quality, noise tolerance, colour gains, the level curve and the screen
 * position. The gains and the curve show at once through the screen's palette; OK keeps the
 * values in the settings, Cancel puts the stored ones back.
 */
public class SettingsDialog extends JDialog implements ActionListener, ChangeListener
{
	/** Pixels the view moves for one press of an arrow button. */
	static final int POSITION_STEP = 8;

	final ViewerFrame viewer;
	final ClientSettings settings;
	final ScaledScreen screen;
	boolean confirmed;

	JSlider qualitySlider = new JSlider(1, 7);
	JSlider toleranceSlider = new JSlider(4, 31);
	JSlider redSlider = new JSlider(-128, 128);
	JSlider greenSlider = new JSlider(-128, 128);
	JSlider blueSlider = new JSlider(-128, 128);
	JComboBox curveCombo = new JComboBox();
	JCheckBox grayBox = new JCheckBox("Gray Scale");
	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");

	public SettingsDialog(ViewerFrame viewer, ClientSettings settings, ScaledScreen screen)
	{
		super(viewer, "Video Settings", true);
		this.viewer = viewer;
		this.settings = settings;
		this.screen = screen;

		qualitySlider.setValue(settings.getVideoQuality());
		toleranceSlider.setValue(settings.getVideoTolerance());
		redSlider.setValue(settings.getRedGain());
		greenSlider.setValue(settings.getGreenGain());
		blueSlider.setValue(settings.getBlueGain());
		for (int i = 0; i < settings.copyPoints().length; i++)
			curveCombo.addItem("Curve " + (i + 1));
		curveCombo.setSelectedIndex(settings.getCurveIndex());
		grayBox.setSelected(settings.isGrayScale());

		JPanel sliders = new JPanel(new GridLayout(0, 2, 4, 4));
		addRow(sliders, "Video Quality", qualitySlider);
		addRow(sliders, "Detect Tolerance", toleranceSlider);
		addRow(sliders, "Red", redSlider);
		addRow(sliders, "Green", greenSlider);
		addRow(sliders, "Blue", blueSlider);
		addRow(sliders, "Gamma", curveCombo);
		sliders.add(grayBox);
		sliders.add(addButton("Auto Sync", "AutoSync"));
		sliders.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		JPanel position = new JPanel(new BorderLayout());
		position.setBorder(BorderFactory.createTitledBorder("Screen Position"));
		position.add(addButton("Up", "Up"), BorderLayout.NORTH);
		position.add(addButton("Down", "Down"), BorderLayout.SOUTH);
		position.add(addButton("Left", "Left"), BorderLayout.WEST);
		position.add(addButton("Right", "Right"), BorderLayout.EAST);

		JPanel buttons = new JPanel();
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().add(sliders, BorderLayout.NORTH);
		getContentPane().add(position, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		ClientContext.getInstance().getSettings().translateContainer(this);
		pack();
		setLocationRelativeTo(viewer);
	}

	void addRow(JPanel panel, String label, javax.swing.JComponent field)
	{
		panel.add(new JLabel(label));
		panel.add(field);
		if (field instanceof JSlider)
			((JSlider) field).addChangeListener(this);
		else
			((JComboBox) field).addActionListener(this);
	}

	JButton addButton(String text, String command)
	{
		JButton button = new JButton(text);
		button.setActionCommand(command);
		button.addActionListener(this);
		return button;
	}

	public boolean isConfirmed()
	{
		return confirmed;
	}

	/** A gain slider moved: the view shows the new gains at once. */
	public void stateChanged(ChangeEvent e)
	{
		if (e.getSource() == redSlider || e.getSource() == greenSlider || e.getSource() == blueSlider)
			screen.setOffsets(redSlider.getValue(), greenSlider.getValue(), blueSlider.getValue());
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		String command = e.getActionCommand();
		if (source == curveCombo) {
			applyCurve(curveCombo.getSelectedIndex());
		} else if (source == okButton) {
			settings.setVideoQuality(qualitySlider.getValue());
			settings.setVideoTolerance(toleranceSlider.getValue());
			settings.setRedGain(redSlider.getValue());
			settings.setGreenGain(greenSlider.getValue());
			settings.setBlueGain(blueSlider.getValue());
			settings.setCurveIndex(curveCombo.getSelectedIndex());
			settings.setGrayScale(grayBox.isSelected());
			confirmed = true;
			dispose();
		} else if (source == cancelButton) {
			screen.setOffsets(settings.getRedGain(), settings.getGreenGain(), settings.getBlueGain());
			applyCurve(settings.getCurveIndex());
			dispose();
		} else if ("AutoSync".equals(command)) {
			viewer.showSyncDialog(this);
		} else if ("Up".equals(command)) {
			viewer.scrollViewport(0, -POSITION_STEP);
		} else if ("Down".equals(command)) {
			viewer.scrollViewport(0, POSITION_STEP);
		} else if ("Left".equals(command)) {
			viewer.scrollViewport(-POSITION_STEP, 0);
		} else if ("Right".equals(command)) {
			viewer.scrollViewport(POSITION_STEP, 0);
		}
	}

	/** Builds the lookup table of one stored curve and hands it to the screen. */
	void applyCurve(int index)
	{
		CurveTable table = new CurveTable();
		table.init();
		table.controlPoints[0] = settings.copyPoints()[index];
		table.buildCurve(0);
		screen.setCurve(table.getCurveTable(0));
	}
}
