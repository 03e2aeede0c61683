/*
 * Plain component whose optional constructor color becomes its background.
 */
package app.hangman.ui;

import app.graphics.Color;

public class ColoredPanel extends Component
{
	public ColoredPanel(Component parent) 
	{
		super(parent);
	}
	
	public ColoredPanel(Component parent, Color color) 
	{
		super(parent);
		setBackground(color);
	}
}
