/**
 * One score row, with a 16-bit check value mixed from name, score and level when it is built.
 */
public class HSItem
{
	String name = null;
	int score = 0;
	int level = 0;
	int chkSum = 0;

	public HSItem(String n,int s,int l)
	{
		name = n;
		score = s;
		level = l;
		chkSum = (name.hashCode() ^ (score * 31 + level)) & 0xFFFF;
	}
}
