package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A tree node: child positions are relative to their parent's left and top edges, and most calls
 * recurse through the children.
 */
public class ContainerNode extends Sprite2
{
	/* Hierachy reference: parent (null for a root node) */
	public ContainerNode parent = null;
	
	/* Hierachy references... children (can have any/no # of children) */
	public Vector children = new Vector();
	
	public ContainerNode(int align)
	{
		super(align);
	}
	
	/* Convert local node's x - coordinate to global space */
	public final int mapX(int x)
	{
		return x + ((parent != null) ? parent.mapX(parent.left) : 0); 
	}
	
	/* Convert local node's y - coordinate to global space */
	public final int mapY(int y)
	{
		return y + ((parent != null) ? parent.mapY(parent.top) : 0);
	}
	
	/* Append a child to this node's children */
	public final void addChild(ContainerNode child)
	{
		children.addElement(child);
		child.parent = this;
		return;
	}
	
	/* Advances this node and each child by one time step */
	public void step(int step)
	{
		int step_a = step;
		ContainerNode node_0;
		
		super.step(step);
		
		Enumeration child_s = children.elements();
		/* Iterate through each child ... */
		while(child_s.hasMoreElements())
		{
			node_0 = (ContainerNode) child_s.nextElement();
			
			node_0.step(step_a);
		}
		return;
	}
	
	/* Returns the summed height of the direct children. */
	public final int childrenHeight()
	{
		int sum = 0; 
		
		ContainerNode container;
		Vector childV = children;
		Enumeration child_s = childV.elements();
		
		/* Iterate through each child node and sum up the heights... */
		while(child_s.hasMoreElements())
		{
			container = (ContainerNode) child_s.nextElement();
			sum += container.height;
		}
		return sum;
	}
	
	/* Applies a recursive 'AND' of the super's call, and each child to check if 
	 * all conditions are true, then return status...
	 */
	public final boolean isAtTarget()
	{
		ContainerNode node_0;
		
		Vector childV = children;
		Enumeration child_s;
		boolean inPosition = super.isAtTarget();
		
		if(!childV.isEmpty())
		{
			child_s = childV.elements();
			
			/* Iterate through each child node and AND the 
			 * conditions, also.
			 */
			while(child_s.hasMoreElements())
			{
				node_0 = (ContainerNode) child_s.nextElement();
				inPosition &= node_0.isAtTarget();
			}
		}
		return inPosition;
	}
	
	/* Applies a recursive 'OR' of the super's condition and each 
	 * child's, then return status...
	 */
	public final boolean isBusy()
	{
		ContainerNode node_0;
		
		Vector childV = children;
		Enumeration child_s;
		boolean busy = super.isBusy();
		
		if(!childV.isEmpty())
		{
			child_s = childV.elements();
			
			/* Iterate through each child node and or the 
			 * conditions, also.
			 */
			while(child_s.hasMoreElements())
			{
				node_0 = (ContainerNode) child_s.nextElement();
				busy |= node_0.isBusy();
			}
		}
		return busy;
	}
	
	public void slideToAlt(int transformSpeed)
	{
		/* Prepare for transition... */
		super.slideToAlt(transformSpeed);
		ContainerNode node_0;
		
		/* Enumerate through each child ... */
		Enumeration child_s = children.elements();
		while(child_s.hasMoreElements())
		{
			node_0 = (ContainerNode) child_s.nextElement();
			
			node_0.slideToAlt(transformSpeed);
		}
		return;
	}
	
	public final void slideToHome(final int transformSpeed)
	{
		super.slideToHome(transformSpeed);
		
		ContainerNode node_0;
		
		/* Iterate through each node... */
		Enumeration child_s = children.elements();
		while(child_s.hasMoreElements())
		{
			node_0 = (ContainerNode) child_s.nextElement();
			
			node_0.slideToHome(transformSpeed);
		}
		return;
	}
	
	public void paintTree(Graphics g)
	{
		ContainerNode child;
		
		/* Offset the graphic needed to draw these nodes */
		g.translate(left, top);
		
		/* Paint this node before its children */
		paintSelf(g);
		
		/* Paint each child */
		Enumeration e = children.elements();
		while(e.hasMoreElements())
		{
			child = (ContainerNode) e.nextElement();
			child.paintTree(g);
		}
		/* Paint on top of the children */
		paintOverlay(g);
		
		/* Reset the graphic... */
		g.translate(-left, -top);
		return;
	}
	
	/* Paints this node below its children; empty by default */
	public void paintSelf(Graphics g)
	{
		return;
	}
	
	/* Paints this node above its children; empty by default */
	public void paintOverlay(Graphics g)
	{
		return;
	}
	
	public void onEvent(final int flags)
	{
		ContainerNode node_0;
		
		/* Enumerate through each child ... */
		Enumeration child_s = children.elements();
		while(child_s.hasMoreElements())
		{
			node_0 = (ContainerNode) child_s.nextElement();
			
			node_0.onEvent(flags);
		}
		return;
	}
	
	/* Update the children */
	public void updateAll()
	{
		/* Enumerate through each child... */
		Enumeration child_s = children.elements();
		ContainerNode child;
		
		while(child_s.hasMoreElements())
		{
			child = (ContainerNode) child_s.nextElement();
			child.updateAll();
		}
		return;
	}
	
	/* Reset the state of all child nodes */
	public void resetAll()
	{
		/* Enumerate through each child and reset state ... */
		Enumeration child_s = children.elements();
		ContainerNode child;
		while(child_s.hasMoreElements())
		{
			child = (ContainerNode) child_s.nextElement();
			child.resetAll();
		}
		return;
	}
	
	/* Forward the release to all child nodes */
	public void releaseChildren()
	{
		/* Enumerate over each child ... */	
		Enumeration e = children.elements();
		ContainerNode child;
		while(e.hasMoreElements())
		{
			child = (ContainerNode)e.nextElement();
			child.releaseChildren();
		}
		return;
	}
	
	/* Applies a recursive 'OR' of the visibility of this node
	 * and each child...
	 */
	public final boolean isVisible()
	{
		ContainerNode node_0;
		
		Vector childV = children;
		Enumeration child_s;
		boolean visible = super.isVisible();
		
		if(!childV.isEmpty())
		{
			child_s = childV.elements();
			
			/* Iterate through each child node and or the 
			 * conditions, also.
			 */
			while(child_s.hasMoreElements())
			{
				node_0 = (ContainerNode) child_s.nextElement();
				visible |= node_0.isVisible();
			}
		}
		return visible;
	}
}
