/*
 * Replaces code 92 with 18181 only when the typed character is '|'; all other codes and characters
 * are returned unchanged.
 */
package unnamed;


public class PipeKeyMapper
    implements CharCodeMapper
{

    public PipeKeyMapper()
    {
    }

    public int mapChar(int nKeyCode, char kc)
    {
        int nCode = nKeyCode;
        switch(nKeyCode)
        {
        case 92:
            if(kc == '|')
                nCode = 18181;
            break;
        }
        return nCode;
    }
}
