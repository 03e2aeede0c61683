/*
 * Kinds of data a source can hold, as listed in DataInfo.
 */
package app.dictionary;

public enum DataKind {
    Unknown,
    ModifierData,
    WordFile,
    MultipleWordData,
    Details,
    RankingList,
    Categories
}
