/*
 * Game factory that supplies a JigsawWordSource over the dictionary; the settings passed in must
 * be a JigsawGame, since they are cast to one.
 */
package app.factory2;

import app.crossword.grid.GameSettings;
import app.dictionary.Dictionary;
import app.factory.BaseGameFactory;
import app.puzzle.words.WordSourceOps;
import jigsaw.JigsawGame;
import jigsaw.words.JigsawWordSource;

public class WordPanelFactory extends BaseGameFactory
{

    @Override
    protected WordSourceOps createWordSource(Dictionary dict, GameSettings settings) {
        return new JigsawWordSource(dict, (JigsawGame) settings);
    }

}
