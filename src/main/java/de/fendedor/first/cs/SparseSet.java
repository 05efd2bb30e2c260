/*
 * Keeps a set of ints as a singly linked list of nodes in ascending frame order. Each node is a
 * window of 256 consecutive integers held as eight 32-bit words: n lies in frame n >> 8, word (n &
 * 255) >>> 5 and bit n & 31. A node's words are zero outside its range [lower, upper), and by the
 * rule assertInvar checks, only the head may be empty, marked by upper == 0 and lower == 8. The
 * in-place methods walk the list from the head and pass the preceding node along, so an emptied
 * node can be unlinked or, at the head, replaced by its successor through takeNext. unite and
 * intersect build new lists from copied word arrays, and bestOrder combines addSet, intersect and
 * size to rank a group of sets by overlap.
 */
package de.fendedor.first.cs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Ein <code>SparseSet</code> ist eine Menge ganzer Zahlen.
 *
 * Es wird intern effizient als Bit-Array gespeichert.
 */

public class SparseSet
{
  private static final boolean checkAssertions = false;
  private static final int WORD_NBITS = 32;
  private static final int LOG2_WORD_NBITS = 5;
  private static final int LOG2_ARRAY_NWORDS = 3;
  /**
   * Eight words of 32 bits give each node 256 integers, so LOG2_ARRAY_NBITS below works out to 5 +
   * 3 = 8.
   */
  private static final int ARRAY_NWORDS = 1 << LOG2_ARRAY_NWORDS;
  private static final int LOG2_ARRAY_NBITS = LOG2_WORD_NBITS + LOG2_ARRAY_NWORDS;
  private static final int ARRAY_NBITS = 1 << LOG2_ARRAY_NBITS;

  /**
   * Ich codiere eine Ganze Zahl n als
   * n = frame * 2^LOG2_ARRAY_NBITS + lower * WORD_NBITS + i
   * Dabei gibt frame an, wie oft die Zahl ARRAY_NBITS in n enthalten ist,
   * lower ist der, durch 2^LOG2_WORD_NBITS geteilte Rest dann die
   * zweite Komponente usw.
   */
  private	int				frame;
  /**
   * lower is the first word that may hold bits and upper is one past the last. The empty head uses
   * lower 8 and upper 0, so the min/max updates in addElement take both bounds from the first
   * element.
   */
  private	byte			lower,upper;
  /**
   * Bit b of word w stands for the element frame * 256 + w * 32 + b; words outside [lower, upper)
   * stay zero.
   */
  private	int[]			bitarray;
  /**
   * Following node, whose frame is larger than this one's; null ends the list.
   */
  private	SparseSet		next;


  /**
   * Creates the empty set in frame 0; lower 8 and upper 0 form the empty marker that the other
   * methods test through upper == 0.
   */
  public SparseSet()
  {
    frame = 0;
    lower = ARRAY_NWORDS;
    upper = 0;
    bitarray = new int[ARRAY_NWORDS];
    next = null;
  }

  /**
   * Creates the singleton {i}. For i = 300 the frame is 1 and the offset 44 falls in word 1 at bit
   * 12, so lower = 1, upper = 2 and bitarray[1] = 1 << 12.
   */
  public SparseSet( int i )
  {
    // The arithmetic shift keeps the sign, so negative numbers get negative frames: -1 yields
    // frame -1 and offset 255, which is word 7, bit 31.
    frame = (i >> LOG2_ARRAY_NBITS);
    int mark = i & ( (1 << LOG2_ARRAY_NBITS) - 1 );

    lower = (byte)( mark >>> LOG2_WORD_NBITS );
    upper = (byte)( lower + 1 );

    bitarray = new int[ARRAY_NWORDS];
    bitarray[lower] = (1 << (mark & ((1 << LOG2_WORD_NBITS) - 1)));

    next = null;
  }

  /**
   * Takes the given array and successor as they are, without copying. clone passes fresh copies,
   * while addElement and addSet hand over the head's own array before giving the head a new one.
   */
  protected SparseSet( int frame, byte lower, byte upper, int[] bitarray, SparseSet next )
  {
    this.frame = frame;
    this.lower = lower;
    this.upper = upper;
    this.bitarray = bitarray;
    this.next = next;
  }

  /**
   * Checks the whole list, letting only the head be empty; a failed check throws a
   * RuntimeException.
   */
  public void assertInvar()
  {
    assertInvar(true);
  }

  /**
   * Frames must lie in [-2^23, 2^23) so that frame << 8 fits in an int. A non-empty node needs
   * lower < upper <= 8 and zero words below lower. Every node needs zero words from upper up,
   * which for an empty head (upper 0) means all eight words.
   */
  protected void assertInvar( boolean head )
  {
    if (-(1<<(31-LOG2_ARRAY_NBITS)) <= frame && frame < 1<<(31-LOG2_ARRAY_NBITS) &&
        (head && upper == 0 ||
         lower < upper && upper <= ARRAY_NWORDS && is_zero( 0, lower )) &&
        is_zero( upper, ARRAY_NWORDS ))
    {
      if (next != null)
        next.assertInvar(false);
    }
    else throw new RuntimeException( "assertInvar failed" );
  }

  /**
   * Scans the half-open word range [from, to). The != test expects from <= to, which the calls in
   * assertInvar meet once their earlier conditions hold.
   */
  private boolean is_zero( int from, int to)
  {
    for(int i=from; i!=to; ++i)
      if (bitarray[i] != 0)
        return false;
    return true;
  }

  /**
   * Makes a deep copy in which every node and word array is new, so later changes to the copy do
   * not reach this set. An empty set yields a new empty set in frame 0.
   */
  public Object clone()
  {
    if (upper == 0)
      return new SparseSet();

    return new SparseSet(
           frame,
           lower,
           upper,
           bitarray.clone(),
           next == null ? null : (SparseSet)next.clone()
        );
  }

  /**
   * Compares frame, word range and all eight words node by node, then recurses into the rest of
   * the list; a true result needs both lists to end after the same number of nodes.
   */
  public boolean equals( SparseSet s )
  {
    if (this == s)
      return true;

    if (s == null)
      return false;

    if (frame != s.frame)
      return false;

    if (lower != s.lower)
      return false;

    if (upper != s.upper)
      return false;

    for(byte i=0; i<ARRAY_NWORDS; ++i)
      if (bitarray[i] != s.bitarray[i])
        return false;

    if (next == null && s.next == null)
      return true;

    if (next == null || s.next == null)
      return false;

    return next.equals(s.next);
  }

  /**
   * Only the head may be empty, so upper == 0 on the head means the set has no elements at all.
   */
  public boolean isEmpty()
  {
    return upper == 0;
  }

  /**
   * Diese Methode gibt dann <code>true</code> zur&uuml;ck,
   * wenn die Parameterzahl in der Menge enthalten ist?
   * @param i Parameterzahl
   * @return falls die Parameterzahl in der Menge enthalten ist true
   */
  public boolean contains( int i )
  {
    // Frames ascend along the list, so when i's frame is below this node's frame, i cannot occur
    // later and the walk stops.
    int get_frame = i >> LOG2_ARRAY_NBITS;

    if (get_frame == frame )
    {
      int mark = i & ( (1 << LOG2_ARRAY_NBITS) - 1 );
      byte get_lower = (byte)( mark >>> LOG2_WORD_NBITS );

      if ( get_lower >= lower && get_lower < upper )
      {
        // For i = 300 this tests bit 12 of word 1 in the node of frame 1; a word outside [lower,
        // upper) is never read.
        return (bitarray[get_lower] & (1 << (mark & ((1 << LOG2_WORD_NBITS) - 1)))) != 0;
      }
    }
    else if ( get_frame > frame && next != null )
    {
      return next.contains( i );
    }
    return false;
  }

  /**
   * Alle Elemente gr&ouml;&szlig;er oder gleich i werden aus der Menge entfernt.
   * @param i Index
   */
  public void deleteFrom( int i )
  {
    deleteFrom( null, i );
  }

  /**
   * Removes every element >= i. pre is the node before this one, or null at the head, and the list
   * is cut behind it once this node is emptied.
   */
  private void deleteFrom( SparseSet pre, int i )
  {
    int get_frame = i >> LOG2_ARRAY_NBITS;

    // i lies in an earlier frame, so every element here and after is >= i. The node is cleared,
    // and if it is not the head the list is cut at pre.
    if (get_frame < frame)
    {
      lower = ARRAY_NWORDS;
      upper = 0;

      for(int x=0; x<ARRAY_NWORDS; ++x)
        bitarray[x] = 0;

      next = null;

      // Cutting at pre drops this node and all later ones; the head has no pre and stays in place
      // as the empty marker.
      if (pre != null)
        pre.next = null;

      return;
    }

    if (get_frame == frame)
    {
      int mark = i & ( (1 << LOG2_ARRAY_NBITS) - 1 );
      byte get_lower = (byte)( mark >>> LOG2_WORD_NBITS );

      // i comes before the first occupied word, so the whole node is removed as in the branch
      // above.
      if ( get_lower < lower )
      {
        lower = ARRAY_NWORDS;
        upper = 0;

        for(int x=0; x<ARRAY_NWORDS; ++x)
          bitarray[x] = 0;

        next = null;

        if (pre != null)
          pre.next = null;

        return;
      }

      // i lies past the last occupied word, so this node keeps all its elements and only the
      // later, larger frames are dropped.
      if ( get_lower >= upper )
      {
        next = null;
        return;
      }

      // Keeps the bits below i's bit. For bit 12 the mask (1 << 12) - 1 = 0xFFF keeps bits 0 to
      // 11; for bit 0 the mask is 0 and the word is cleared.
      bitarray[get_lower] &= ((1 << (mark & ((1 << LOG2_WORD_NBITS) - 1))) - 1);

      for(int x=get_lower+1; x<upper; ++x)
        bitarray[x] = 0;

      // The words above i's word were just zeroed, so upper can drop to that word plus one before
      // trimWords runs.
      upper = (byte)(get_lower + 1);
      trimWords();

      // When lower meets upper every word is zero, so the node takes the empty marker, and a
      // non-head node is unlinked from pre.
      if (lower == upper)
      {
        lower = ARRAY_NWORDS;
        upper = 0;

        if (pre != null)
          pre.next = null;
      }

      next = null;
      return;
    }

    // Elements of this node are all below i; a later frame may still hold elements >= i.
    if (get_frame > frame && next != null)
      next.deleteFrom( this, i );
  }

  /**
   * Alle Elemente kleiner oder gleich i werden entfernt.
   * @param i Index
   */
  public void deleteTo( int i )
  {
    deleteTo( null, i );
  }

  /**
   * Removes every element <= i. pre is the previous node, or null at the head. An emptied node is
   * unlinked through pre, and an emptied head takes over its successor through takeNext.
   */
  private void deleteTo( SparseSet pre, int i )
  {
    int get_frame = i >> LOG2_ARRAY_NBITS;

    if (get_frame == frame)
    {
      int mark = i & ( (1 << LOG2_ARRAY_NBITS) - 1 );
      byte get_lower = (byte)( mark >>> LOG2_WORD_NBITS );

      // i is at or past the last occupied word, so the whole node is <= i. Later frames are larger
      // than i, so the removal ends here.
      if ( get_lower >= upper )
      {
        lower = ARRAY_NWORDS;
        upper = 0;

        for(int x=0; x<ARRAY_NWORDS; ++x)
          bitarray[x] = 0;

        if (pre != null)
          pre.next = next;
        else if (next != null)
          takeNext();

        return;
      }

      // i precedes every element of this node, and later frames are larger still, so nothing is
      // removed.
      if ( get_lower < lower )
      {
        return;
      }

      for(int x=lower; x<get_lower; ++x)
        bitarray[x] = 0;

      // Clears bits 0 to b of i's word. For b = 5, (2 << 5) - 1 = 63 clears bits 0 to 5. For b =
      // 31, 2 << 31 overflows to 0, the mask becomes ~(-1) = 0, and the whole word is cleared.
      bitarray[get_lower] &= ~((2 << (mark & ((1 << LOG2_WORD_NBITS) - 1))) - 1);
      // lower moves to i's word because the words below it were just zeroed; trimWords then skips
      // that word too if it became zero.
      lower = get_lower;
      trimWords();

      if (lower == upper)
      {
        lower = ARRAY_NWORDS;
        upper = 0;

        if (pre != null)
          pre.next = next;
        else if (next != null)
          takeNext();
      }

      return;
    }

    // This whole frame lies below i: it is emptied, and the removal goes on in the later frames.
    if (get_frame > frame)
    {
      lower = ARRAY_NWORDS;
      upper = 0;

      for(int x=0; x<ARRAY_NWORDS; ++x)
        bitarray[x] = 0;

      // After takeNext the head holds what was the second node, which may also lie below i, so the
      // call starts over on the head with no pre.
      if (pre != null)
        pre.next = next;
      else if (next != null)
      {
        takeNext();
        deleteTo( null, i );
        return;
      }

      // A non-head node passes its own pre on, because it was just unlinked and pre now sits
      // directly before next.
      if (next != null)
        next.deleteTo( pre, i );
    }

    return;
  }

  /**
   * Moves lower and upper past emptied words, so that the words at lower and upper-1 hold
   * elements, which getSmallestElement and getGreatestElement read. An emptied node ends with
   * lower == upper.
   */
  private void trimWords()
  {
    while (lower < upper && bitarray[lower] == 0)
      ++lower;
    while (lower < upper && bitarray[upper-1] == 0)
      --upper;
  }

  /**
   * Moves the next node into this emptied head, so that only an empty set has an empty head.
   */
  private void takeNext()
  {
    // Expects next != null. The head adopts the successor's word array, and that successor leaves
    // the list, so the array still belongs to one node only.
    frame = next.frame;
    lower = next.lower;
    upper = next.upper;
    bitarray = next.bitarray;
    next = next.next;
  }

  /**
   * Alle Elemente des Intervalls [from,to] werden entfernt.
   * @param from Untere Intervallgrenze
   * @param to Obere Intervallgrenze
   */
  public void deleteInterval( int from, int to )
  {
    // Nothing is removed when to < from.
    if (to < from)
      return;

    deleteInterval( null, from, to );
  }

  /**
   * Removes [from, to], beginning at the node that may hold from; pre plays the same role as in
   * deleteTo. Nodes after from's frame hold only elements > from, so their part is handed to
   * deleteTo with the bound to.
   */
  private void deleteInterval( SparseSet pre, int from, int to )
  {
    if (to < from)
      return;

    // Splits from into frame and word, and to into frame, word and offset. mark is reused for to's
    // offset, so later lines take from's bit as from & 31.
    int get_frame = from >> LOG2_ARRAY_NBITS;

    if (get_frame == frame)
    {
      int mark = from & ( (1 << LOG2_ARRAY_NBITS) - 1 );
      byte from_lower = (byte)( mark >>> LOG2_WORD_NBITS );
      int to_frame = to >> LOG2_ARRAY_NBITS;
      mark = to & ( (1 << LOG2_ARRAY_NBITS) - 1 );
      byte to_lower = (byte)( mark >>> LOG2_WORD_NBITS );

      // from lies before the first occupied word, so removing [from, to] here is the same as
      // removing every element <= to.
      if ( from_lower < lower )
      {
        // to lies in a later frame: this node goes entirely, and the removal continues in later
        // nodes as in deleteTo.
        if (to_frame > get_frame)
        {
          lower = ARRAY_NWORDS;
          upper = 0;

          for(int x=0; x<ARRAY_NWORDS; ++x)
            bitarray[x] = 0;

          if (pre != null)
            pre.next = next;
          else if (next != null)
          {
            takeNext();
            deleteTo( null, to );
            return;
          }

          if (next != null)
            next.deleteTo( pre, to );

          return;
        }

        // to ends before the first occupied word, so no stored element is in range.
        if ( to_lower < lower )
        {
          return;
        }

        // to covers the last occupied word, so the node is emptied; later frames lie beyond to.
        if ( to_lower >= upper )
        {
          lower = ARRAY_NWORDS;
          upper = 0;

          for(int x=0; x<ARRAY_NWORDS; ++x)
            bitarray[x] = 0;

          if (pre != null)
            pre.next = next;
          else if (next != null)
            takeNext();

          return;
        }

        // Same steps as in deleteTo: the words below to's word are zeroed and that word's bits up
        // to to's bit are cleared.
        for(int x=lower; x<to_lower; ++x)
          bitarray[x] = 0;

        bitarray[to_lower] &= ~((2 << (mark & ((1 << LOG2_WORD_NBITS) - 1))) - 1);
        lower = to_lower;
        trimWords();

        if (lower == upper)
        {
          lower = ARRAY_NWORDS;
          upper = 0;

          if (pre != null)
            pre.next = next;
          else if (next != null)
            takeNext();
        }

        return;
      }

      // from is past the last occupied word, so only later nodes can hold elements in range, and
      // this node stays as their pre.
      if ( from_lower >= upper )
      {
        if (next != null)
          next.deleteTo( this, to );

        return;
      }

      // to reaches past this node's last occupied word, so everything from from's bit upward is
      // cleared here, as in deleteFrom.
      if (to_frame > get_frame || to_lower >= upper )
      {
        bitarray[from_lower] &= ((1 << (from & ((1 << LOG2_WORD_NBITS) - 1))) - 1);

        for(int x=from_lower+1; x<upper; ++x)
          bitarray[x] = 0;

        upper = (byte)(from_lower + 1);
        trimWords();

        if (lower == upper)
        {
          lower = ARRAY_NWORDS;
          upper = 0;

          if (pre != null)
            pre.next = next;
          else if (next != null)
          {
            takeNext();
            deleteTo( null, to );
            return;
          }
        }
        else
          pre = this;

        // pre is this node when it survived, otherwise the earlier pre; later nodes only need
        // their elements up to to removed.
        if (to_frame > get_frame && next != null)
          next.deleteTo( pre, to );
      }
      else
      {
        if (from_lower == to_lower)
        {
          // Keeps the bits below from's bit and above to's bit: from bit 3 and to bit 5 give 0b111
          // | ~0b111111, which clears bits 3 to 5.
          bitarray[from_lower] &= ((1 << (from & ((1 << LOG2_WORD_NBITS) - 1))) - 1) |
                                  ~((2 << (to & ((1 << LOG2_WORD_NBITS) - 1))) - 1);

          trimWords();

          if (lower == upper)
          {
            lower = ARRAY_NWORDS;
            upper = 0;

            if (pre != null)
              pre.next = next;
            else if (next != null)
              takeNext();
          }

          return;
        }
        else
        {
          // from and to lie in different words: the tail of from's word, every word between them
          // and the head of to's word are cleared.
          bitarray[from_lower] &= ((1 << (from & ((1 << LOG2_WORD_NBITS) - 1))) - 1);

          for(int x=from_lower+1; x<to_lower; ++x)
            bitarray[x] = 0;

          bitarray[to_lower] &= ~((2 << (to & ((1 << LOG2_WORD_NBITS) - 1))) - 1);

          trimWords();

          if (lower == upper)
          {
            lower = ARRAY_NWORDS;
            upper = 0;

            if (pre != null)
              pre.next = next;
            else if (next != null)
              takeNext();
          }
        }
      }

      return;
    }

    // from's frame lies further on, so the search moves on with this node as pre.
    if (get_frame > frame && next != null)
      next.deleteInterval( this, from, to );
    else if (get_frame < frame)
      // from lies before this frame, so this node and later ones lose everything up to to.
      deleteTo( pre, to );
  }

  /**
   * Ein Element wird der Menge hinzugef&uuml;gt.
   * @param i Das Element
   */
  public void addElement( int i )
  {
    // For i = 300 this gives frame 1, offset 44, word 1 and bit 12.
    int get_frame = i >> LOG2_ARRAY_NBITS;
    int mark = i & ( (1 << LOG2_ARRAY_NBITS) - 1 );
    byte get_lower = (byte)( mark >>> LOG2_WORD_NBITS );
    int x = mark & ((1 << LOG2_WORD_NBITS) - 1);

    // An empty set takes the element's frame, so the element goes into the head.
    if (upper == 0)
      frame = get_frame;

    // now ends at the last node whose frame is <= i's frame, or stays at the head if the head's
    // frame is larger; the local next shadows the field.
    SparseSet now = this;
    SparseSet next = this.next;

    while (next != null && next.frame <= get_frame)
    {
      now = next;
      next = now.next;
    }

    // The frame already exists, so the word range widens to include i's word and the bit is set.
    // On an empty head, lower 8 and upper 0 are replaced by the word and the word plus one.
    if (now.frame == get_frame)
    {
      if (now.lower > get_lower)
        now.lower = get_lower;

      if (now.upper < get_lower+1)
        now.upper = (byte)(get_lower+1);

      now.bitarray[get_lower] |= 1 << x;
    }
    else if (now.frame < get_frame)
    {
      // A new node for i's frame goes between now and the following node, which keeps the frames
      // ascending.
      now.next = new SparseSet();
      now.next.frame = get_frame;
      now.next.lower = get_lower;
      now.next.upper = (byte)(get_lower+1);
      now.next.bitarray[get_lower] = 1 << x;
      now.next.next = next;
    }
    else if (now.frame > get_frame)
    {
      // Only the head can reach this branch, since the walk moves only to nodes with frame <= i's
      // frame. The head's content moves into a new second node that shares its array, and the head
      // restarts with a fresh array holding just i.
      this.next = new SparseSet( frame, lower, upper, bitarray, this.next );

      frame = get_frame;
      lower = get_lower;
      upper = (byte)(get_lower + 1);
      bitarray = new int[ARRAY_NWORDS];
      bitarray[get_lower] = 1 << x;
    }
  }

  /**
   * Destruktiv: Die parameter Menge wird zur Menge hinzugef&uuml;gt.
   * @param s Die hinzuzuf&uuml;gende Menge.
   */

  public void addSet( SparseSet s )
  {
      // Merges s into this set in place, reading s without changing it and copying any node or
      // array taken from it; an empty s adds nothing.
      if ((s.upper==0) )
      { return; }
    // A positive difference means s starts in a later frame than this node.
    int diff_frame = s.frame - frame;

    if (upper != 0 && diff_frame >= 0)
    {
      // s begins in a later frame: it is handed to the next node, or a copy of all of s becomes
      // the tail.
      if (diff_frame > 0)
      {
        if (next != null)
          next.addSet( s );
        else
          next = (SparseSet)s.clone();
      }
      else
      {
        // Same frame: the word range becomes the union of both ranges and the words are ORed. s's
        // words outside its own range are zero, so the wider loop adds nothing from them.
        if (lower > s.lower)
          lower = s.lower;

        if (upper < s.upper)
          upper = s.upper;

        for(byte x=lower; x<upper; ++x)
          bitarray[x] |= s.bitarray[x];

        // The remaining nodes of s merge into the remaining nodes here, or a copy of them becomes
        // the tail.
        if (next != null)
        {
          if (s.next != null)
            next.addSet( s.next );
        }
        else
          next = s.next == null ? null : (SparseSet)s.next.clone();
      }
    }
    else
    {
      // This set is empty or s starts in an earlier frame: a non-empty head moves into a new
      // second node, and the head takes a copy of s's first node.
      if (upper != 0)
      {
        next = new SparseSet( frame, lower, upper, bitarray, next );
      }

      frame = s.frame;
      lower = s.lower;
      upper = s.upper;
      bitarray = s.bitarray.clone();

      // The rest of s lies in frames after the new head and merges in through the branches above.
      if ( s.next != null )
        this.addSet( s.next );
    }
  }

  /**
   * Vereinigung zweier Mengen.
   * @param s Eine Menge.
   * @return Die Vereinigungsmenge.
   */
  public SparseSet unite( SparseSet s )
  {
    // Builds a new set from both inputs without changing either; if one side is empty, the result
    // is a copy of the other.
    if (upper == 0)
        return (SparseSet)s.clone();

    if (s.upper == 0)
      return (SparseSet)clone();

    // The first frames differ: the result starts with a copy of the earlier node, followed by the
    // union of everything else.
    if (s.frame < frame)
    {
      return new SparseSet( s.frame, s.lower, s.upper, s.bitarray.clone(),
        s.next == null ? (SparseSet)clone() : unite( s.next ) );
    }
    else if (s.frame > frame)
    {
      return new SparseSet( frame, lower, upper, bitarray.clone(),
        next == null ? (SparseSet)s.clone() : next.unite( s ));
    }

    // Same frame: the words are ORed over the joined range into a fresh node, then the tails are
    // united or copied.
    SparseSet ss = new SparseSet();
    ss.frame = frame;
    ss.lower = lower < s.lower ? lower : s.lower;
    ss.upper = upper > s.upper ? upper : s.upper;

    for(byte x=ss.lower; x<ss.upper; ++x)
    {
      ss.bitarray[x] = bitarray[x] | s.bitarray[x];
    }

    ss.next = next == null ? s.next == null ? null : (SparseSet)s.next.clone() :
      s.next == null ? (SparseSet)next.clone() : next.unite( s.next );

    return ss;
  }

  /**
   * Vereinigung zweier Mengen.
   * @param s1 Eine Menge.
   * @param s2 Eine Menge.
   * @return Die Vereinigungsmenge.
   */
  public static SparseSet unite( SparseSet s1, SparseSet s2 )
  {
    // Same merge as the instance unite, with s1 in place of this.
    if (s1.upper == 0)
        return (SparseSet)s2.clone();

    if (s2.upper == 0)
      return (SparseSet)s1.clone();

    if (s2.frame < s1.frame)
    {
      return new SparseSet( s2.frame, s2.lower, s2.upper, s2.bitarray.clone(),
        s2.next == null ? (SparseSet)s1.clone() : unite( s1, s2.next ) );
    }
    else if (s2.frame > s1.frame)
    {
      return new SparseSet( s1.frame, s1.lower, s1.upper, s1.bitarray.clone(),
        s1.next == null ? (SparseSet)s2.clone() : unite( s1.next, s2 ));
    }

    SparseSet ss = new SparseSet();
    ss.frame = s1.frame;
    ss.lower = s1.lower < s2.lower ? s1.lower : s2.lower;
    ss.upper = s1.upper > s2.upper ? s1.upper : s2.upper;

    for(byte x=ss.lower; x<ss.upper; ++x)
    {
      ss.bitarray[x] = s1.bitarray[x] | s2.bitarray[x];
    }

    ss.next = s1.next == null ? s2.next == null ? null : (SparseSet)s2.next.clone() :
      s2.next == null ? (SparseSet)s1.next.clone() : unite( s1.next, s2.next );

    return ss;
  }

  /**
   * Schnittmenge zweier Mengen.
   * @param s Eine Menge.
   * @return Die Schnittmenge.
   */
  public SparseSet intersect( SparseSet s )
  {
    // Returns a new set. nullableIntersect yields null for an empty intersection, which becomes a
    // new empty set here.
    if (upper == 0 || s.upper == 0)
      return new SparseSet();

    SparseSet ss = nullableIntersect( s );
    return ss == null ? new SparseSet() : ss;
  }

  /**
   * Walks both lists in frame order, moving past whichever node has the smaller frame. It returns
   * only non-empty nodes, or null when the lists share nothing.
   */
  protected SparseSet nullableIntersect( SparseSet s )
  {
    int diff_frame = s.frame - frame;

    if (diff_frame < 0)
      return s.next == null ? null : nullableIntersect( s.next );

    if (diff_frame > 0)
      return next == null ? null : next.nullableIntersect( s );

    // The tails are intersected first, so the node for this frame can be put in front of that
    // result.
    SparseSet ss = null;

    if (next != null && s.next != null)
      ss = next.nullableIntersect( s.next );

    int[] bitarray2 = null;
    byte lower2 = ARRAY_NWORDS;
    byte upper2 = 0;

    // Only words inside both ranges can share bits; when the ranges do not overlap the loop does
    // not run.
    byte start = lower > s.lower ? lower : s.lower;
    byte stop  = upper < s.upper ? upper : s.upper;

    for( byte x=start; x<stop; ++x )
    {
      int tmp = bitarray[x] & s.bitarray[x];

      if (tmp != 0)
      {
        // The array is made at the first non-zero word, which becomes lower2; upper2 follows the
        // last such word.
        if (bitarray2 == null)
        {
          lower2 = x;
          bitarray2 = new int[ARRAY_NWORDS];
        }

        bitarray2[x] = tmp;
        upper2 = (byte)(x + 1);
      }
    }

    // This frame has no common bit, so no node is made for it and the tail's result is returned
    // directly.
    if (bitarray2 == null)
      return ss;

    SparseSet sss = new SparseSet( frame, lower2, upper2, bitarray2, null );
    sss.next = ss;

    return sss;
  }

  /**
   * Schnittmenge zweier Mengen.
   * @param s1 Eine Menge.
   * @param s2 Eine Menge.
   * @return Die Schnittmenge.
   */
  public static SparseSet intersect( SparseSet s1, SparseSet s2 )
  {
    if (s1.upper == 0 || s2.upper == 0)
      return new SparseSet();

    SparseSet ss = s1.nullableIntersect( s2 );
    return ss == null ? new SparseSet() : ss;
  }

  /**
   * Diese Methode gibt dann <code>true</code> zur&uuml;ck, wenn diese und eine Parametermenge disjunkt sind.
   * @param s Die Parametermenge.
   * @return Die Eigenschaft der Disjunktheit.
   */
  public boolean isDisjointTo( SparseSet s )
  {
    // Walks both lists in frame order like nullableIntersect and returns false at the first pair
    // of words that share a bit.
    int diff_frame = s.frame - frame;

    if (diff_frame < 0)
      return s.next == null ? true : isDisjointTo( s.next );

    if (diff_frame > 0)
      return next == null ? true : next.isDisjointTo( s );

    // Only words inside both ranges are compared.
    byte start = lower > s.lower ? lower : s.lower;
    byte stop  = upper < s.upper ? upper : s.upper;

    for( byte x=start; x<stop; ++x )
      if ((bitarray[x] & s.bitarray[x]) != 0)
        return false;

    if (next != null && s.next != null)
      return next.isDisjointTo( s.next );

    return true;
  }

  /**
   * Walks both lists in frame order like isDisjointTo, moving on in whichever list is at the
   * smaller frame.
   */
  static public boolean disjoint( SparseSet s1, SparseSet s2 )
  {
    int diff_frame = s1.frame - s2.frame;

    if (diff_frame < 0)
      return s1.next == null ? true : disjoint( s1.next, s2 );

    if (diff_frame > 0)
      return s2.next == null ? true : disjoint( s1, s2.next );

    byte start = s1.lower > s2.lower ? s1.lower : s1.lower;
    byte stop  = s1.upper < s2.upper ? s1.upper : s2.upper;

    for( byte x=start; x<stop; ++x )
      if ((s1.bitarray[x] & s2.bitarray[x]) != 0 )
        return false;

    if (s1.next != null && s2.next != null)
      return disjoint( s1.next, s2.next );

    return true;
  }

  /**
   * Gibt die Anzahl der Elemente zur&uuml;ck.
   * @return Anzahl der Elemente.
   */
  public int size()
  {
    // Counts set bits by testing all 32 positions of every non-zero word in every node.
    int soFar = 0;

    for(SparseSet s = this; s != null; s = s.next)
    for(byte upstream=s.lower; upstream<s.upper; ++upstream)
      if (s.bitarray[upstream] != 0)
        for(byte downstream=0; downstream<WORD_NBITS; ++downstream)
          if ((s.bitarray[upstream] & (1 << downstream)) != 0)
            ++soFar;

    return soFar;
  }

  /**
   * Liefert eine Ordnung der Komponenten zur&uuml;ck, wie sie intuitiv g&uuml;nstig scheint.
   * @param order Index der Komponente, mit der die Ordnung beginnt.
   * @param gra Die Mengen der Komponenten.
   * @return Komponentenordnung
   */
  public static int[] bestOrder( int order, final SparseSet[] gra )
  {
    // Holds the candidate orders, sorted with Cmp so that the best-ranked one is at index 0.
    ArrayList paths = new ArrayList();

    class Path
    {
      /**
       * Smallest overlap found at any step of this path, or MAX_VALUE before the first step.
       */
      int min;
      /**
       * Number of components placed so far.
       */
      int len;
      /**
       * Number of children already made from this path.
       */
      int ext;
      /**
       * order[k] is the component at position k, and orderInv maps a component back to its
       * position, or -1 while it is unplaced.
       */
      int[] order;
      int[] orderInv;
      /**
       * Union of the sets of all placed components.
       */
      SparseSet union;

      Path( int nk )
      {
        min   = Integer.MAX_VALUE;
        len   = 0;
        ext   = 0;
        order = new int[nk];
        orderInv = new int[nk];
        for(int all=0; all<nk; ++all)
          orderInv[all] = -1;
        union  = new SparseSet();
      }

      /**
       * Copies the arrays and the union, so extending the copy leaves this path unchanged.
       */
      Path copy()
      {
        Path pp = new Path( order.length );

        pp.min   = min;
        pp.len   = len;
        pp.ext   = ext;
        pp.order = new int[order.length];
        pp.orderInv = new int[order.length];

        for(int all=0; all<order.length; ++all)
        {
          pp.order[all] = order[all];
          pp.orderInv[all] = orderInv[all];
        }

        pp.union = (SparseSet)union.clone();

        return pp;
      }

      boolean isComplete()
      {
        return len == order.length;
      }

      /**
       * Picks the unplaced component whose set shares the most elements with union, taking the
       * first one on ties, and returns a copy with it appended. This path's ext grows by one.
       */
      Path extendBest( SparseSet[] g )
      {
        int pivot    = 0;
        int pivotVal = -1;

        for(int all=0; all<order.length; ++all)
        {
          if (orderInv[all] > -1)
            continue;

          int foundOut = union.intersect(g[all]).size();

          if (foundOut > pivotVal)
          {
            pivot = all;
            pivotVal = foundOut;
          }
        }

        Path pp = copy();
        ++ext;

        pp.ext      = 0;
        pp.orderInv[pivot] = pp.len++;
        pp.order[pp.orderInv[pivot]] = pivot;
        pp.union.addSet( g[pivot] );
        // The child's min is the smaller of the parent's min and this step's overlap: a min of 5
        // and an overlap of 3 give 3.
        pp.min      = pivotVal > min ? min : pivotVal;

        return pp;
      }
    }

    // Puts the larger min first, then the larger len. Paths equal in both compare as 0, and since
    // Collections.sort is stable they keep their list order.
    class Cmp implements Comparator
    {
      public int compare( Object o1, Object o2 )
      {
        if (o1==o2) return 0;

        if (!((o1 instanceof Path) &&
              (o2 instanceof Path)))
          return 0;

        Path p1 = (Path)o1;
        Path p2 = (Path)o2;

        if (p1.min>p2.min)          return -1;

        if (p1.min==p2.min)
        {
          if (p1.len>p2.len)          return -1;
          if (p1.len==p2.len)         return  0;
          if (p1.len<p2.len)          return  1;
        }

        if (p1.min<p2.min)          return  1;

        return 0;
      }

      public boolean equals( Object o2 ) { return this==o2; }
    }

    Cmp cmp = new Cmp();

    // The first path holds just the given start component, and its min stays MAX_VALUE.
    Path a = new Path(gra.length);

    a.orderInv[order] = a.len++;
    a.order   [a.orderInv[order]] = order;
    a.union.addSet( gra[order] );

    paths.add( a );

    // Runs until the best-ranked path has placed every component.
    while (!((Path)paths.get(0)).isComplete())
    {
      Path t = (Path)paths.get(0);

      // A path that has made as many children as it has unplaced components is dropped.
      if (t.ext+t.len == t.order.length)
      {
        paths.remove(0);
        continue;
      }

      // The new child is added and the list is re-sorted, so index 0 again holds the best-ranked
      // path.
      paths.add( t.extendBest( gra ) );

      Collections.sort( paths, cmp );
    }

    return ((Path)paths.get(0)).order;
  }

  public String toString()
  {
    String s = "{";
    boolean start = true;

    SparseSet tmp = this;
    while (tmp != null)
    {
      for(byte upstream=tmp.lower; upstream<tmp.upper; ++upstream)
      if (tmp.bitarray[upstream] != 0)
      for(byte downstream=0; downstream<WORD_NBITS; ++downstream)
        if ((tmp.bitarray[upstream] & (1 << downstream)) != 0)
        {
          if (!start) s += ", ";
          else start = false;

          // Each element is frame << 8 plus word << 5 plus bit; frame 1, word 1 and bit 12 give
          // 300.
          s += ( ((tmp.frame) << LOG2_ARRAY_NBITS) + (upstream << LOG2_WORD_NBITS) + downstream );
        }
      tmp = tmp.next;
    }

    s += "}";

    return s;
  }

   /**
    * Shows each node as [frame|lower--upper] followed by all eight words as signed ints, including
    * the words outside the range.
    */
   public String toVerboseString()
   {
     String s = "{";

     SparseSet ce = this;

     while (ce != null)
       {
     s += "[" +ce.frame+"|"+ ce.lower+"--"+ ce.upper+"]";

         for (byte downstream=0; downstream < ARRAY_NWORDS; downstream++)
       {
         s += "(" + downstream + ":" + ce.bitarray[downstream] + ")";
       }

         ce = ce.next;
       }

     return s + "}";
   }

  /**
   * Like toString, but puts startStop before each number and a space inside each brace.
   */
  public String toString( String startStop )
  {
    String s = "{ ";
    boolean start = true;

    SparseSet tmp = this;
    while (tmp != null)
    {
      for(byte upstream=tmp.lower; upstream<tmp.upper; ++upstream)
      if (tmp.bitarray[upstream] != 0)
      for(byte downstream=0; downstream<WORD_NBITS; ++downstream)
        if ((tmp.bitarray[upstream] & (1 << downstream)) != 0)
        {
          if (!start) s += ", ";
          else start = false;

          s += startStop + ( ((tmp.frame) << LOG2_ARRAY_NBITS) + (upstream << LOG2_WORD_NBITS) + downstream );
        }
      tmp = tmp.next;
    }

    s += " }";

    return s;
  }

  /**
   * The head holds the smallest frame and its word at lower is non-zero, so the lowest set bit
   * there is the minimum. An empty set prints an error and returns MAX_VALUE.
   */
  public int getSmallestElement()
  {
    if (upper == 0)
    {
      System.out.println( "SparseSet.getSmallestElement: ERROR - " + toString() + " has no smallest element!" );
      return Integer.MAX_VALUE;
    }

    for(byte downstream=0; downstream<WORD_NBITS; ++downstream)
      if ((bitarray[lower] & (1 << downstream)) != 0)
        return ( ((frame) << LOG2_ARRAY_NBITS) + (lower << LOG2_WORD_NBITS) + downstream );

    System.out.println( "SparseSet.getSmallestElement: ERROR - " + toString() + " has no smallest element!" );
    return Integer.MAX_VALUE;
  }

  /**
   * The last node holds the largest frame, and its word at upper - 1 holds the largest element,
   * found by scanning bits from 31 down. An empty set prints an error and returns MIN_VALUE.
   */
  public int getGreatestElement()
  {
    if (upper == 0)
    {
      System.out.println( "SparseSet.getGreatestElement: ERROR - " + toString() + " has no greatest element!" );
      return Integer.MIN_VALUE;
    }

    SparseSet se = this;

    while (se.next != null)
      se = se.next;

    byte hi = (byte)(se.upper-1);

    // downstream is a byte counting from 31 down to 0; at 31, 1 << 31 tests the sign bit.
    for(byte downstream=WORD_NBITS-1; downstream>=0; --downstream)
      if ((se.bitarray[hi] & (1 << downstream)) != 0)
        return ( ((se.frame) << LOG2_ARRAY_NBITS) + (hi << LOG2_WORD_NBITS) + downstream );

    System.out.println( "SparseSet.getGreatestElement: ERROR - " + toString() + " has no greatest element!" );
    return Integer.MIN_VALUE;
  }


  /**
   * Clears the highest bit in the last node's top word, then shrinks that node or unlinks it.
   */
  public void removeGreatestElement()
  {
    if (upper == 0)
      return;

    SparseSet last = null;
    SparseSet se = this;

    // last trails se by one node, so an emptied last node can be cut from its predecessor.
    while (se.next != null)
    {
      last = se;
      se = se.next;
    }

    // mark starts at the top word and moves down while words are zero. The mark >= lower test
    // comes first, so with lower 0 the walk stops at -1 without reading bitarray[-1].
    byte mark = (byte)(se.upper-1);

    for(byte downstream=WORD_NBITS-1; downstream>=0; --downstream)
      if ((se.bitarray[mark] & (1 << downstream)) != 0)
      {
        se.bitarray[mark] ^= (1 << downstream);
        break;
      }

    // shrink upper past trailing empty words
    while (mark >= se.lower && se.bitarray[mark] == 0)
    {
      --(se.upper);
      --mark;
    }

    // An emptied head becomes the empty marker; any other emptied last node is cut from its
    // predecessor.
    if (se.upper == se.lower)
      if (last == null)
      {
        se.lower = ARRAY_NWORDS;
        se.upper = 0;
      }
      else
      {
        last.next = null;
      }
  }

  /**
   * Liefert eine sortierte Liste der Elemente zur&uuml;ck.
   * @return Die Liste der Elemente.
   */
  public int[] toIntArray()
  {
    ArrayList tmp = new ArrayList();

    SparseSet s = this;

    while (s != null)
    {
      // Nodes come in ascending frame order and bits are scanned upward, so the result is sorted;
      // frame * 8 * 32 gives the same value as frame << 8.
      for(byte upstream=s.lower; upstream<s.upper; ++upstream)
      if (s.bitarray[upstream] != 0)
      for(byte downstream=0; downstream<WORD_NBITS; ++downstream)
        if ((s.bitarray[upstream] & (1 << downstream)) != 0)
          tmp.add( new Integer( s.frame*ARRAY_NWORDS*WORD_NBITS + (upstream << LOG2_WORD_NBITS) + downstream ) );

      s = s.next;
    }

    int[] result = new int[tmp.size()];

    for(int x=0; x<result.length; ++x)
      result[x] = ((Integer)tmp.get(x)).intValue();

    return result;
  }

  /**
   * Prints three fixed lines and reads no state.
   */
  public static void printCapacity()
  {
    System.out.println( "Size of Hash Map: not available" );
    System.out.println( "Size of Re-Used:  not available" );
    System.out.println( "Capacity: 100.0%" );
  }

}
