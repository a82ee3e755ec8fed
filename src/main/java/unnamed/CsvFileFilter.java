/*
 * Accepts a file name only when it ends with the exact lowercase suffix .csv; the directory
 * argument is not looked at.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class CsvFileFilter implements FilenameFilter
{

    CsvFileFilter(VideoDump videoDump)
    {
        dump = videoDump;
    }

    @Override
    public boolean accept(File dir, String name)
    {
        boolean csvFile = false;
        if(name.endsWith(".csv"))
            csvFile = true;
        return csvFile;
    }

    final VideoDump dump;
}
