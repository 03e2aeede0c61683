/*
 * Reusable records that hold typed values at positions 1 to count and replay them to a visitor.
 * obtain hands out the smallest pooled record whose capacity fits, or allocates a new one. The
 * caller binds values through the typed setters, c walks them in index order, and release puts the
 * record back into the shared pool. obtain and release both lock pool.
 */
package app.cache;

import e1.d_2;
import e1.e_2;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PooledRecord
    implements e_2, d_2
{
    /**
     * Records keyed by capacity. The TreeMap lets obtain find the smallest capacity at or above a
     * request. It keeps one record per capacity, because put replaces an entry of the same size.
     */
    static final TreeMap pool = new TreeMap();
    private volatile String key;
     final int size;
     int count;
    // kind of each bound value: 1 null, 2 long, 3 double, 4 string, 5 bytes
    private final int[] kinds;
      final long[] longs;
      final double[] doubles;
      final String[] strings;
      final byte[][] bytes;

    private PooledRecord(int size)
    {
        this.size = size;

        // One extra slot because positions start at 1; slot 0 is never read.
        int size2 = size + 1;
        kinds = new int[size2];
        longs = new long[size2];
        doubles = new double[size2];
        strings = new String[size2];
        bytes = new byte[size2][];
    }

    public static PooledRecord obtain(String key, int size)
    {
        synchronized(pool)
        {
            // With records of 4 and 8 pooled, a request for 5 takes the 8 record, sets count to 5
            // and leaves the 4 in the pool.
            Map.Entry e = pool.ceilingEntry(size);
            if(e != null)
            {
                pool.remove(e.getKey());
                PooledRecord item = (PooledRecord) e.getValue();
                item.init(key, size);
                return item;
            }
        }

        PooledRecord item = new PooledRecord(size);
        item.init(key, size);

        return item;
    }

    private static void trimPool()
    {
        if(pool.size() > 15)
        {
            // Once the pool passes 15 it keeps 10, dropping the largest capacities first: at 16
            // entries, 6 are removed.
            int amt = pool.size() - 10;

            Iterator itr = pool.descendingKeySet().iterator();
            while(amt-- > 0)
            {
                itr.next();
                itr.remove();
            }
        }
    }

    @Override
    public void A(int index, double value)
    {
        kinds[index] = 3;
        doubles[index] = value;
    }

    @Override
    public void J(int index, long value)
    {
        kinds[index] = 2;
        longs[index] = value;
    }

    @Override
    public void O(int index, byte[] value)
    {
        kinds[index] = 5;
        bytes[index] = value;
    }

    @Override
    public void c(d_2 visitor)
    {
        // A kind of 0 (never bound) matches no case and is skipped.
        int i = 1;
        while(i <= count)
        {
            switch(kinds[i])
            {
                case 1:
                    visitor.g0(i);
                    break;

                case 2:
                    visitor.J(i, longs[i]);
                    break;

                case 3:
                    visitor.A(i, doubles[i]);
                    break;

                case 4:
                    visitor.s(i, strings[i]);
                    break;

                case 5:
                    visitor.O(i, bytes[i]);
                    break;
            }
            i++;
        }
    }

    @Override
    public void close()
    {
    }

    @Override
    public String d()
    {
        return key;
    }

    @Override
    public void g0(int index)
    {
        kinds[index] = 1;
    }

    /**
     * Only key and count change; earlier kinds and values stay, so a reused record needs every
     * position up to count bound again before c.
     */
    void init(String key, int count)
    {
        this.key = key;
        this.count = count;
    }

    public void release()
    {
        synchronized(pool)
        {
            pool.put(this.size, this);
            trimPool();
        }
    }

    @Override
    public void s(int index, String value)
    {
        kinds[index] = 4;
        strings[index] = value;
    }


}
