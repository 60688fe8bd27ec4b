/*
 * Mutable generic tree node that holds a TreeEntity as its data, a parent link, and a child Vector
 * that is created on the first insert and kept sorted by each child's orderNo. All structural
 * changes go through insert: it detaches the node from its old parent, links it here and resorts
 * the children. add and setChildren delegate to insert, and remove clears the child's parent link.
 * Levels and root-to-node paths are found by walking parent links upward, and getAllNodes walks
 * down the tree with a stack. Equality and getNode lookups compare only the data objects.
 */
package com.evtetec.core.tree;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.evtetec.core.common.entity.TreeEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * 通用树结构<br>
 * data字段表示树节点实际对应的对象。
 *
 */
public final class TreeNode<T extends TreeEntity> implements Serializable {

    /**
     * @param 子结点
     */
    private Vector<TreeNode<T>> children;

    /**
     * @param 树节点所对应的数据、
     */
    private T data;

    /**
     * @param 父节点
     */
    protected TreeNode<T> parent;

    /**
     * 构造一个根节点
     */
    @SuppressWarnings("unchecked")
    public TreeNode() {
        // Builds a parentless node whose data is a new TreeEntity, cast to T without a runtime
        // check.
        this((T) new TreeEntity("root", "根结点"));
    }

    /**
     * 构造一个结点
     * 
     * @param data
     *            结点数据对象
     */
    public TreeNode(T data) {
        this.data = data;
    }

    /**
     * 向当前节点的子节点集合中添加一个新节点，该节点将添加到末尾
     * 
     * @param newChild
     *            一个非空的TreeNode对象，它将代表此节点的子
     */
    public void add(TreeNode<T> newChild) {

        // A node already under this parent is removed by insert before being reinserted, so the
        // child count drops by one and count - 1 is the last valid index.
        if ((newChild != null) && (newChild.getParent() == this)) {
            // Because insert resorts the children afterwards, the index only decides order among
            // children with equal orderNo.
            insert(newChild, getChildCount() - 1);
        } else {
            insert(newChild, getChildCount());
        }
    }

    // Tree Modifying

    /**
     * 从新结点的父节点下面删除这个节点，并添加到该节点内的给定子索引处
     * 
     * @param newChild
     *            一个非空的TreeNode 对象，它将代表此节点的子项
     * @param childIndex
     *            在该节点的子项数组中的新节点的索引
     */
    public void insert(TreeNode<T> newChild, int childIndex) {

        // Rejecting this node or any of its ancestors as a child stops the tree from forming a
        // cycle.
        if (newChild == null) {
            throw new IllegalArgumentException("新节点为 null");
        } else if (isNodeAncestor(newChild)) {
            throw new IllegalArgumentException("新节点没有父节点");
        }

        TreeNode<T> oldParent = newChild.getParent();
        if (oldParent != null) {
            // Detaching first keeps each node in exactly one child list. When oldParent is this
            // node, the child count shrinks before the index is used.
            oldParent.remove(newChild); // 从原父节点中移除新节点
        }
        newChild.setParent(this);
        if (children == null) {
            children = new Vector<TreeNode<T>>();
        }
        // Vector.insertElementAt throws ArrayIndexOutOfBoundsException when the index is greater
        // than the current size.
        children.insertElementAt(newChild, childIndex);

        // 根据 orderNo 排序
        List<TreeNode<T>> sorted = getOrdering().sortedCopy(children);
        children.clear();
        children.addAll(sorted);
    }

    /**
     * 删除 child索引位置处的子节点
     * 
     * @param childIndex
     *            如果childIndex 不在正确的范围内，则抛出ArrayIndexOutOfBoundsException异常
     */
    public void remove(int childIndex) {

        TreeNode<T> child = getChildAt(childIndex);
        children.removeElementAt(childIndex);
        // Clearing the link makes isNodeChild report false for the removed node and lets it be
        // inserted elsewhere as a root.
        child.setParent(null);

    }

    /**
     * 从子节点集合中删除新子节点aChild。新子节点必须是此节点的一个子项。
     * 
     * @param aChild
     *            一个要删除的子子节点
     */
    public void remove(TreeNode<T> aChild) {

        // Null and non-child arguments are ignored silently, unlike getIndex, which throws on
        // null.
        if (aChild == null) {
            return;
        }
        if (!isNodeChild(aChild)) {
            return;
        }
        int index = getIndex(aChild);
        if (index >= 0) {
            remove(index);
        }
    }

    /**
     * 删除当前节点的所有子节点
     */
    public void removeAllChildren() {

        // Walking from the last index down keeps the remaining indices valid as elements shift
        // left.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            remove(i);
        }
    }

    // 返回当前树节点的信息

    /**
     * 返回给定子的子索引
     * 
     * @param aChild
     *            子索引中要搜索的子项
     * @return 如果找到，则返回索引；如果未找到，则返回-1
     */
    public int getIndex(TreeNode<T> aChild) {

        if (aChild == null) {
            throw new IllegalArgumentException("argument is null");
        }

        // Membership is decided by the child's parent pointer, so a node whose data equals a
        // child's data but is not itself a child gives -1.
        if (!isNodeChild(aChild)) {
            return -1;
        }

        return children.indexOf(aChild); // linear search
    }

    /**
     * 返回当前节点在树结构中的层次，如果是根节点则返回0
     * 
     * @return 此节点在树中的层次
     */
    public int getLevel() {

        int levels = 0;
        TreeNode<T> ancestor = this;
        // Counts parent links up to the root. For example, root → A → A1 gives 2 for A1.
        while ((ancestor = ancestor.getParent()) != null) {
            levels++;
        }
        return levels;
    }

    /**
     * 返回此节点接收方的子项数
     * 
     * @return 接收方的子项数
     */
    public int getChildCount() {
        int count = 0;
        if (children != null) {
            count = children.size();
        }
        return count;
    }

    /**
     * 返回符合对象的树节点，未找到返回null
     * 
     * @param data
     *            树节点的数据域对象
     * @return
     */
    public TreeNode<T> getNode(T data) {
        if (children == null) {
            return null;
        }
        // A probe node is enough because equals compares only data. The search covers direct
        // children only and returns the first child whose data equals the argument.
        TreeNode<T> node = new TreeNode<T>(data);
        int index = children.indexOf(node);
        return (index != -1) ? children.get(index) : null;
    }

    /**
     * 返回当前节点在指定索引处的子节点
     * 
     * @param index
     *            子节点的索引
     * @return 子索引处的子节点
     */
    public TreeNode<T> getChildAt(int index) {
        if (children == null) {
            throw new ArrayIndexOutOfBoundsException("没有子节点");
        }
        return children.elementAt(index);
    }

    /**
     * 返回当前节点的所有子节点
     * 
     * @return 当前节点的子节点集合
     */
    public List<TreeNode<T>> getChildren() {
        // Returns a fresh list, so adding to it or removing from it does not change the tree.
        List<TreeNode<T>> list = Lists.newArrayList();
        if (children != null) {
            list.addAll(children);
        }
        return list;
    }

    /**
     * 返回所有的树结点（当前树结点+深度优先遍历的子结点）
     *
     * @return
     */
    public List<TreeNode<T>> getAllNodes() {
        List<TreeNode<T>> lstNodes = Lists.newArrayList();
        Stack<TreeNode<T>> stack = new Stack<TreeNode<T>>();
        stack.push(this);
        while (!stack.empty()) {
            TreeNode<T> current = stack.pop();
            lstNodes.add(current);
            List<TreeNode<T>> children = current.getChildren();
            int iCount = children.size();
            if (!current.isLeaf()) {
                // Children are pushed in reverse so the first child is popped first, which gives a
                // preorder. For root with children A and B, where A has child A1, the result is
                // root, A, A1, B.
                for (int i = iCount - 1; i >= 0; i--) {
                    TreeNode<T> child = children.get(i);
                    stack.push(child);
                }
            }
        }
        return lstNodes;
    }

    // 返回TreePath

    /**
     * 返回树节点路径
     * 
     * @return 根结点到树梢的路径
     */
    public TreeNode<T>[] getPath() {
        return getPathToRoot(this, 0);
    }

    /**
     * 返回树节点从根到树梢的路径
     * 
     * @param level
     *            树结点的层次
     * @return 根到树梢的路径
     */
    public TreeNode<T>[] getPathToRoot(int level) {
        return getPathToRoot(this, level);
    }

    /**
     * 根据树节点递归返回路径信息
     * 
     * @param node
     *            节点
     * @param level
     *            树结点的层次
     * @return 根到节点的路径
     */
    private TreeNode<T>[] getPathToRoot(TreeNode<T> node, int level) {

        // The array length comes from the receiver's level, not node's, so every recursive call
        // allocates the same size. The deepest call (null node) supplies the array that the
        // callers fill.
        TreeNode<T>[] retNodes = new TreeNode[Math.max(0, getLevel() + 1 - level)];

        // Ancestors above the requested level stop the recursion. For a node at level 2 with level
        // 1, the root (level 0) is skipped and the parent and the node fill slots 0 and 1.
        if ((node != null) && node.getLevel() >= level) {
            retNodes = getPathToRoot(node.getParent(), level);
            // The slot is the node's level minus the cut-off. For level 0, root goes to slot 0,
            // its child to slot 1 and so on.
            retNodes[node.getLevel() - level] = node;
        }
        return retNodes;
    }

    /**
     * 通过 getPath 获取用户对象列表
     *
     * @return
     */
    public List<T> getDataPath() {
        return getDataPathToRoot(0);
    }

    /**
     * 通过设置的 level 返回从根结点到当前结点的路径
     *
     * @param level
     * @return
     */
    public List<T> getDataPathToRoot(int level) {
        List<T> dataList = Lists.newArrayList();
        TreeNode<T>[] treeNodes = getPathToRoot(level);
        if (treeNodes != null && treeNodes.length > 0) {
            for (TreeNode<T> treeNode : treeNodes) {
                dataList.add(treeNode.getData());
            }
        }
        return dataList;
    }

    /**
     * 返回结点数据对象
     * 
     * @return 树结点数据对象
     */
    public T getData() {
        return data;
    }

    /**
     * 获取结点的数据
     * 
     * @param isAllChild
     *            是否下属全部子结点
     * @return
     */
    public List<T> getChildrenData(boolean isAllChild) {
        List<TreeNode<T>> nodes = null;
        if (isAllChild) {
            // getAllNodes starts with this node, so the full-subtree variant includes this node's
            // own data, while the direct-children variant does not.
            nodes = getAllNodes();
        } else {
            nodes = getChildren();
        }
        return getData(nodes);
    }

    private List<T> getData(List<TreeNode<T>> nodes) {
        List<T> dataList = Lists.newArrayList();
        for (TreeNode<T> node : nodes) {
            dataList.add(node.getData());
        }

        return dataList;
    }

    /**
     * 设置当前结点的数据对象
     * 
     * @param data
     *            树结点数据
     */
    public void setData(T data) {
        this.data = data;
    }

    /**
     * 设置当前节点的子
     * 
     * @param children
     *            外来的子节点集合
     */
    public void setChildren(List<TreeNode<T>> children) {
        // Each incoming node goes through add, so it is detached from its old parent and the list
        // is resorted. Existing children stay, and null or empty input changes nothing.
        if (null != children && !children.isEmpty()) {
            for (TreeNode<T> newChild : children) {
                add(newChild);
            }
        }
    }

    /**
     * 判断当前节点是否为叶子节点
     * 
     * @return 如果节点为叶子节点，则返回true；否则返回false
     */
    public boolean isLeaf() {
        return getChildCount() == 0;
    }

    /**
     * 返回该节点的父节点
     * 
     * @return 该节点的父节点，如果该节点没有设置父节点，则返回null
     */
    public TreeNode<T> getParent() {
        return parent;
    }

    /**
     * 设置父节点
     * 
     * @param parent
     */
    public void setParent(TreeNode<T> parent) {
        // Only moves the upward link and does not update either parent's child list. insert and
        // remove keep both sides in step.
        this.parent = parent;
    }

    /**
     * 设置排序
     * 
     * @return
     */
    private Ordering<TreeNode<T>> getOrdering() {
        Ordering<TreeNode<T>> ordering = Ordering.natural().onResultOf(new Function<TreeNode<T>, Integer>() {
            @Override
            public Integer apply(TreeNode<T> treeNode) {
                T data = treeNode.getData();
                // Null data and a null orderNo both count as 0. A negative orderNo therefore sorts
                // before them, and natural order puts smaller numbers first.
                if (data == null) {
                    return 0;
                } else {
                    Integer orderNo = data.getOrderNo();
                    return orderNo != null ? orderNo : 0;
                }
            }
        });

        return ordering;
    }

    // 子类和节点判断

    /**
     * 是否为子节点
     * 
     * @param aNode
     *            可能的子节点
     * @return true为子节点，false不为子节点
     */
    private boolean isNodeChild(TreeNode<T> aNode) {

        if (aNode == null) {
            throw new IllegalArgumentException("argument is null");
        }

        boolean returnValue = false;
        if (getChildCount() == 0) {
            returnValue = false;
        } else {
            // Decided by the parent pointer rather than by searching the child list, so the check
            // runs in constant time.
            returnValue = (aNode.getParent() == this);
        }
        return returnValue;
    }

    /**
     * 结点是否为树的祖先
     * 
     * @param anotherNode
     *            可能的树祖先
     * @return true为此祖先，false不为此祖先
     */
    private boolean isNodeAncestor(TreeNode<T> anotherNode) {

        if (anotherNode == null) {
            return false;
        }

        TreeNode<T> ancestor = this;

        // Starts with this node itself, so inserting a node into itself is treated as an ancestor
        // case.
        do {
            if (ancestor == anotherNode) {
                return true;
            }
        } while ((ancestor = ancestor.getParent()) != null);
        return false;
    }

    /**
     * 重载equals
     * 
     * @param o
     * @return boolean
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof TreeNode)) {
            return false;
        }

        final TreeNode treeNode = (TreeNode) o;
        // Two distinct nodes with equal data are equal whatever their position or children. The
        // Vector's indexOf and contains rely on this.
        return Objects.equal(getData(), treeNode.getData());
    }

    /**
     * 重载hashCode
     * 
     * @return int
     */
    @Override
    public int hashCode() {
        // The hash is taken from the data, in line with equals comparing only the data.
        return Objects.hashCode(getData().hashCode());
    }
    
}
