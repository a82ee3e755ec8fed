/*
 * Data record for one table row: the label and address shown by EntryTableModel, plus comment,
 * count and timestamp.
 */
package alvodor;

class RowEntry
{
    String      label;
    String      address;
    String      comment;
    int         count;
    long        timestamp;

    final MainWindow owner;
    
    
    RowEntry(MainWindow _owner)
    {
        owner = _owner;
    }
}
