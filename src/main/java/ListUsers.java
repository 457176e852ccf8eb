/*
 * Builds the user list screen from the network layer's node directory. updateList fills parallel
 * name and icon arrays, and the constructor passes them to an implicit List. With no nodes, the
 * list holds one placeholder line with the info icon.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class ListUsers
{
	test t;
	NetworkLayer nl;
	List listform;
	String[] usernameslist;        
	Image[] iconlist ;
	MessageType mt = new MessageType();
	int noOfUsers ;
	Image temppic;

	public ListUsers(test t, NetworkLayer nl)
	{
		this.t = t;
		this.nl = nl;
		// Must run first, because the List is built from the arrays it fills.
		updateList();
		listform = new List("Users Chatting", List.IMPLICIT, usernameslist, iconlist);
		
	}

	public List getList()
	{
		return listform;
	}
	
	public void updateList()
	{	
		Vector vid = nl.nodesDir;
		noOfUsers = vid.size();
		if (noOfUsers>0)
		{
			usernameslist = new String [noOfUsers];
			iconlist = new Image [noOfUsers];
			for (int i = 0; i<noOfUsers; i++)
			{
				Node tempnode = (Node)vid.elementAt(i);
				usernameslist[i] = tempnode.getUsername();
				int iconid = tempnode.getIconID();
				// Ids outside the five loaded icons give a null image for that entry, so the name
				// shows without an icon.
				if (iconid >= 0 && iconid < mt.icons.length)
				{
					temppic = mt.icons[iconid];
				}
				else
				{
					temppic = null;
				}
				System.out.println("LISTUSER: temp node icon : " + temppic);
				try
				{
					iconlist[i] = temppic;
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			usernameslist = new String [1];
			usernameslist[0] = "There are no users chatting!";
			iconlist = new Image [1];
			try {
				iconlist[0] = Image.createImage("/info.png");
			} catch (IOException e) {
				System.out.println("List User: error creating info message pic");
				e.printStackTrace();

			}
		}
		System.out.println("LISTUSER: number of users = " + noOfUsers);
	}
}
