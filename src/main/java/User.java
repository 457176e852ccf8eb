/*
 * Class to represent information and its setter and getter of users.
 * Store all the user related information here as to easily pass as
 * parameter and update changes.
 * 
 */

public class User {
	
	protected String userName = "";
	/**
	 * Starts at 2, the "Auto" option, which matches diff 0.
	 */
	protected int lineID = 2;
	/**
	 * The change in line count for the chosen option, in steps of 2 from -4 to 4.
	 */
	protected int diff = 0;
	protected int iconID =0;

	public User()
	{
		
	}
	
	public User(String n, int i)
	{
		this.userName = n;
		this.iconID = i;
	}
	
	public void setUserName(String n)
	{
		this.userName = n;
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	public void setLineID(int l)
	{
		this.lineID = l;
	}
	
	public int getLineID()
	{
		return lineID;
	}
	public void setDifference(int diff)
	{
		this.diff = diff;
	}
	public int getDifference()
	{
		return diff;
	}
	public void setIconID(int i)
	{
		this.iconID = i;
	}
	public int getIconID()
	{
		return this.iconID;
	}
}
