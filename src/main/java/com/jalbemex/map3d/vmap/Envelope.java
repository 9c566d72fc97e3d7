/*
 * Axis-aligned integer rectangle whose bounds are normalised so min never exceeds max on either
 * axis. Every constructor funnels into setBounds, copyFrom or setEmpty, and the null-guarded
 * setters leave the envelope unchanged when given null. Emptiness is encoded as max below min,
 * which setEmpty produces with min 0 and max -1.
 */
package com.jalbemex.map3d.vmap;

public class Envelope {
	
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;
	public Envelope()
	{
		reset();
	}
	public Envelope(int minX,int minY,int maxX,int maxY)
	{
		this.setBounds(minX, minY, maxX, maxY);
	}
	public Envelope(Coord c1,Coord c2)
	{
		this.setBoundsFromCoords(c1, c2);
	}

	public Envelope(Coord p)
	{
		this.setBoundsFromPoint(p);
	}
	public Envelope(Envelope e)
	{
		this.copyFrom(e);
	}
	public void reset()
	{
		this.setEmpty();
	}
	public void setBounds(int minX,int minY,int maxX,int maxY)
	{
		// Reversed values are swapped, e.g. setBounds(5, 0, 2, 3) stores minX 2, maxX 5, minY 0,
		// maxY 3.
		if(minX < maxX)
		{
			this.minX = minX;
			this.maxX = maxX;
		}	
		else
		{
			this.minX = maxX;
			this.maxX = minX;			
		}

		if(minY < maxY)
		{
			this.minY = minY;
			this.maxY = maxY;
		}	
		else
		{
			this.minY = maxY;
			this.maxY = minY;			
		}
	}
	public void setBoundsFromCoords(Coord c1,Coord c2)
	{
		if(c1==null || c2==null)
			return;	
		this.setBounds(c1.x, c1.y, c2.x, c2.y);
	}
	public void setBoundsFromPoint(Coord p)
	{
		if(p == null)
			return;
		this.setBounds(p.x, p.y, p.x, p.y);
	}
	public void copyFrom(Envelope e)
	{
		if(e==null)
			return;
		this.minX = e.minX;
		this.maxX = e.maxX;
		this.minY = e.minY;
		this.maxY = e.maxY;
	}
	public void setEmpty()
	{
		this.minX = 0;
		this.maxX = -1;
		this.minY = 0;
		this.maxY = -1;
	}
	public boolean isEmpty()
	{
		// An all-zero envelope also counts as empty, so a point at the origin set through
		// setBoundsFromPoint reads as empty.
		return (this.maxX == 0 && this.maxY == 0 && this.minX == 0 &&
				this.minY == 0)||(this.maxX < this.minX)||(this.maxY< this.minY);
	}
	@Override
	public boolean equals(Object o)
	{
		if(o == null || !(o instanceof Envelope))
			return false;
		Envelope e = (Envelope)o;
		// 如果两个信封均是空的,则他们相等
		if( this.isEmpty() )
			return e.isEmpty();
		// 如果两个信封均不是空的,且maxX,maxY,minX,minY都相等,则他们相等
		if( this.maxX == e.maxX && this.maxY == e.maxY &&
				this.minX == e.minX && this.minY == e.minY )
			return true;
		// 其它均不相等
		return false;
	}
}
