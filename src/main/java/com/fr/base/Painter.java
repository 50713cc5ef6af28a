/*
 * Draws content onto an AWT Graphics using a Style, and converts itself to JSON for a given row
 * and column; XML handling comes from XMLable.
 */
package com.fr.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

import java.awt.Graphics;

public interface Painter extends XMLable {
    public void paint(Graphics g, int xstart, int ystart, int ylength,
                      Style fontset);
    
	JSONObject toJSONObject(NodeVisitor visitor, Repository repo,int row, int col) throws JSONException;

}
