package com.valnoro;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The magic brushes: one BrushPainter per sprite sheet in assets/brushes, sorted by file name. A
 * sheet named NAME_RxC.png holds R rows by C columns of tiles.
 */
public class BrushManager {
    private static final String FOLDER = "brushes";
    private static final Pattern GRID = Pattern.compile("_(\\d+)x(\\d+)\\.png$");
    private static BrushManager instance;

    private final Context context;
    private final List<BrushPainter> brushes = new ArrayList<>();

    /**
     * One manager per application (a new application, as in tests, gets its own).
     */
    public static synchronized BrushManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new BrushManager(app);
        return instance;
    }

    private BrushManager(Context context) {
        this.context = context;
        String[] files;
        try {
            files = context.getAssets().list(FOLDER);
        } catch (IOException e) {
            files = new String[0];
        }
        Arrays.sort(files);
        for (String file : files) {
            Matcher grid = GRID.matcher(file);
            BrushPainter painter = new BrushPainter();
            painter.setContext(context);
            painter.setSource(BrushPainter.BrushSource.ASSETS);
            painter.setAssetName(FOLDER + "/" + file);
            if (grid.find()) {
                painter.setRows(Integer.parseInt(grid.group(1)));
                painter.setColumns(Integer.parseInt(grid.group(2)));
            }
            painter.setRotate(true);
            painter.load(context);
            brushes.add(painter);
        }
    }

    public BrushPainter getBrush(int index) {
        return brushes.get(index);
    }
}
