package com.norrora.pocketdexter.tools;

/**
 * Bit 0 is a default flag that is set exactly when no other bit is selected. trueCount counts
 * selected bits, with the default bit counting as one. For example, new FlagSet(4) gives [T,F,F,F]
 * with count 1; setBit(2,true) gives [F,F,T,F] with count 1; setBit(3,true) makes count 2;
 * clearing both bits returns to [T,F,F,F].
 */
public final class FlagSet
{

    private final boolean[] bits;
    private int trueCount;

    public static final Companion companion = new Companion();



    public FlagSet( int size )
    {
         bits = new boolean[ size ];
         // size must be at least 1, because index 0 is always written.
         bits[0] = true;
         trueCount = 1;

    }


    public boolean isSet( int pos )
    {
        // Positions past the end read as unset, while negative positions throw.
        return pos < bits.length && bits[pos];
    }


    public boolean[] toArray()
    {
        // This is the backing array, so writes through it do not update trueCount.
        return bits;
    }

    public int size()
    {
        return bits.length;
    }

    /**
     * Returns index of last bit set at true.
     *
     * @return index of last bit set at true or 0.
     */
    public int lastSetIndex()
    {
        int result = 0;
        int currentIndex = 0;

        for ( boolean i : bits )
        {
            if ( i )
            {
                result = currentIndex;
            }

            currentIndex++;
        }

        return result;
    }


    public boolean isEmpty()
    {
        return !bits[0];
    }

    public void reset()
    {
        for (int i = 0, bitsSize = bits.length; i < bitsSize; i++)
        {
            bits[i] = (i == 0);
        }

        trueCount = 1;
    }

    public boolean[] setBit( int index, boolean value )
    {

        // A bit that already holds the value changes nothing, so trueCount stays as it is.
        if ( bits[index] == value )
            return bits;

        // The first bit can't be unset directly.
        if ( index == 0 && bits[0] && !value )
            return bits;

        // Selecting bit 0 clears every other bit.
        if ( index == 0 && !bits[0] && value )
        {
            // If the set operation is about the first bit and it was false and will be set at true,
            // then reset the set to default state.
            reset();
        }
        else if ( index != 0 && !value && trueCount == 0 )
        {
            // Given the selection is now empty, enable the first bit to provide a safe default value.
            bits[index] = value;
            bits[0] = true;

            trueCount = 1; // Simply set default trueCount.
        }
        else if (
                    index != 0 &&
                    bits[0] && value &&
                    trueCount == 1
        )
        {
            // If we disable the first bit of the set to add another one in the same time, then
            // disable the first bit.
            bits[0] = false;
            bits[index] = value;
        }
        else if ( value || trueCount != 1 || index == 0 )
        {
            trueCount = value ? trueCount+1 : trueCount-1;
            bits[index] = value;
        }
        else // the last selected bit will be unset - reset the set.
        {
            reset();
        }

        return bits;
    }

    public void selectOnly( int index )
    {
        int i = 0;
        int bitsSize = bits.length;

        for ( ; i < bitsSize; i++ )
        {
            bits[i] = i == index;
        }

        trueCount = 1;
    }



    public static final class Companion
    {
        private Companion()
        {
        }

        public FlagSet copy( FlagSet param )
        {

            FlagSet result = new FlagSet( param.size() );

            for ( int i =0, bitsSize = param.size(); i < bitsSize; i++ )
            {
                result.bits[i] = param.bits[i];
            }
            // trueCount is copied so that setBit behaves the same on the copy.
            result.trueCount = param.trueCount;

            return result;
        }
    }


}
