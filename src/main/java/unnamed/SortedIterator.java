/*
 * Yields a source iterator's elements in comparator order. The first time a() runs while c is
 * false, it copies every element into a list and sorts it; each later a() call then steps through
 * the sorted list one element at a time.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SortedIterator<T> extends zt<T> {

    public final Comparator<? super T> comparator;
    public final Iterator<? extends T> sourceIterator;  //排序前的源迭代器
    public Iterator<T> sortedIterator;  //存储排序后的迭代器

    public SortedIterator(
            Iterator<? extends T> sourceIterator, //从外面传进来排序前的迭代器
            Comparator<? super T> comparator        //同样传递从外面拿到的比较器
    ) {
        this.sourceIterator = sourceIterator;
        this.comparator = comparator;
    }

    //每取一个元素执行一次：第一次调用时先把数据排序，然后装载下一个元素
    @Override
    public void a() {
        if (c == false) {
            //将源迭代器里面的数据写到一个List里面
            List<T> sortedList = wt.a(sourceIterator);
            // Collections.sort is stable, so elements the comparator ranks equal keep their source
            // order; a null comparator means natural ordering.
            Collections.sort(sortedList, comparator);
            this.sortedIterator = sortedList.iterator();
        }

        //判断迭代器里面是否还有数据并将数据写出
        if (b = this.sortedIterator.hasNext()) {
            // When the sorted iterator is exhausted, b becomes false and a keeps the previous
            // element.
            this.a = this.sortedIterator.next();
        }
    }
}
