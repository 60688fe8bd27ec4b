package com.evtetec.core.tree;

import com.evtetec.common.base.Function;
import com.evtetec.common.base.Objects;
import com.evtetec.common.collect.Lists;
import com.evtetec.common.collect.Ordering;
import com.evtetec.core.common.entity.TreeEntity;

import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * 树结点，支持深度优先遍历
 *
 */
public final class TreeNode<T extends TreeEntity> {
    /**
     * 实体
     */
    private T t;

    /**
     * 父结点
     */
    protected TreeNode<T> parent;

    /**
     * 结点的子结点
     */
    private Vector<TreeNode<T>> children;

    public TreeNode() {
        this((T) new TreeEntity("root", "根结点"));
    }

    public TreeNode(T t) {
        this.t = t;
    }

    /**
     * 加入新的子结点
     *
     * @param newChild
     */
    public void add(TreeNode<T> newChild) {
        if (newChild != null && newChild.getParent() == this) {
            insert(newChild, getChildCount() - 1);
        } else {
            insert(newChild, getChildCount());
        }
    }

    /**
     * 在指定位置，插入新的结点，然后根据OrderNo升序排序
     *
     * @param newChild
     * @param childIndex
     * @throws IllegalArgumentException newChild is null.
     * @throws IllegalArgumentException newChild is an ancestor.
     */
    public void insert(TreeNode<T> newChild, int childIndex) {
        if (newChild == null) {
            throw new IllegalArgumentException("新节点为 null");
        } else if (isNodeAncestor(newChild)) {
            throw new IllegalArgumentException("新节点没有父节点");
        }

        TreeNode<T> oldParent = newChild.getParent();
        if (oldParent != null) {
            oldParent.remove(newChild);
        }
        newChild.setParent(this);
        if (children == null) {
            children = new Vector<>();
        }
        children.insertElementAt(newChild, childIndex);

        // 根据 orderNo 排序
        List<TreeNode<T>> sorted = getOrdering().sortedCopy(children);
        children.clear();
        children.addAll(sorted);
    }

    /**
     * 移除指定位置的子结点
     *
     * @param childIndex
     * @throws ArrayIndexOutOfBoundsException if the passed index is greater than the number of this node's children
     */
    public void remove(int childIndex) {
        TreeNode<T> child = getChildAt(childIndex);
        children.removeElementAt(childIndex);
        child.setParent(null);
    }

    /**
     * 移除指定结点
     *
     * @param aChild
     */
    public void remove(TreeNode<T> aChild) {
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
     * 移除所有子树结点
     *
     */
    public void removeAllChildren() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            remove(i);
        }
    }

    /**
     * 获取指定结点的索引值
     *
     * @param aChild
     * @return
     * @throws IllegalArgumentException argument is null
     */
    public int getIndex(TreeNode<T> aChild) {
        if (aChild == null) {
            throw new IllegalArgumentException("argument is null");
        }
        if (!isNodeChild(aChild)) {
            return -1;
        }
        return children.indexOf(aChild);  // linear search
    }

    /**
     * 获取当前结点层次级别（root = 0）
     *
     * @return
     */
    public int getLevel() {
        int levels = 0;
        TreeNode<T> ancestor = this;
        while ((ancestor = ancestor.getParent()) != null) {
            levels++;
        }
        return levels;
    }

    /**
     * 返回子结点的个数
     *
     * @return
     */
    public int getChildCount() {
        int count = 0;
        if (children != null) {
            count = children.size();
        }
        return count;
    }

    /**
     * 通过用户数据获取子结点
     *
     * @param data
     * @return
     */
    public TreeNode<T> getNode(T data) {
        if (children == null) {
            return null;
        }
        TreeNode<T> node = new TreeNode<>(data);
        int index = children.indexOf(node);
        return index != -1 ? children.get(index) : null;
    }

    /**
     * 获取指定索引的子结点
     *
     * @param index
     * @return
     * @throws ArrayIndexOutOfBoundsException
     */
    public TreeNode<T> getChildAt(int index) {
        if (children == null) {
            throw new ArrayIndexOutOfBoundsException("没有子节点");
        }
        return children.elementAt(index);
    }

    /**
     * 返回子结点的树结点列表
     *
     * @return
     */
    public List<TreeNode<T>> getChildren() {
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
        Stack<TreeNode<T>> s = new Stack<>();
        s.push(this);

        while (!s.empty()) {
            TreeNode<T> n = s.pop();
            lstNodes.add(n);
            List<TreeNode<T>> children = n.getChildren();
            int iCount = children.size();
            if (!n.isLeaf()) {
                for (int i = iCount - 1; i >= 0; i--) {
                    TreeNode<T> sn = children.get(i);
                    s.push(sn);
                }
            }
        }
        return lstNodes;
    }

    /**
     * 返回从根结点到当前结点的所有节点，包括当前结点。即获取当前结点所在树的路径
     *
     * @return
     */
    public TreeNode<T>[] getPath() {
        return getPathToRoot(this, 0);
    }

    /**
     * 返回从指定层次级别的祖先结点到当前结点的所有节点，包括当前结点
     *
     * @return
     */
    public TreeNode<T>[] getPathToRoot(int level) {
        return getPathToRoot(this, level);
    }

    /**
     * 返回根结点到当前结点的路径
     *
     * @param node
     * @param level
     * @return
     */
    private TreeNode<T>[] getPathToRoot(TreeNode<T> node, int level) {
        TreeNode<T>[] retNodes = new TreeNode[getLevel() + 1 - level];
        if (node != null && node.getLevel() >= level) {
            retNodes = getPathToRoot(node.getParent(), level);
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
     * 获取树结点数据
     *
     * @return
     */
    public T getData() {
        return t;
    }

    /**
     * 获取子结点数据
     *
     * @param isAllChild
     * @return
     */
    public List<T> getChildrenData(boolean isAllChild) {
        List<TreeNode<T>> nodes;
        if (isAllChild) {
            nodes = getAllNodes();
        } else {
            nodes = getChildren();
        }

        return getData(nodes);
    }

    private List<T> getData(List<TreeNode<T>> nodes) {
        List<T> dataList = Lists.newArrayList();
        for (TreeNode<T> n : nodes) {
            dataList.add(n.getData());
        }

        return dataList;
    }

    /**
     * 设置树结点数据
     *
     * @param t
     */
    public void setData(T t) {
        this.t = t;
    }

    /**
     * 设置子结点列表
     *
     * @param children
     */
    public void setChildren(List<TreeNode<T>> children) {
        for (TreeNode<T> newChild : children) {
            add(newChild);
        }
    }

    /**
     * 判断是否为叶子结点
     *
     * @return
     */
    public boolean isLeaf() {
        return getChildCount() == 0;
    }

    /**
     * 获取父结点
     *
     * @return
     */
    public TreeNode<T> getParent() {
        return parent;
    }

    /**
     * 设置父结点
     *
     * @param parent
     */
    public void setParent(TreeNode<T> parent) {
        this.parent = parent;
    }

    /**
     * 通过 OrderNo 排序结点
     *
     * @return
     */
    private Ordering<TreeNode<T>> getOrdering() {
        // 根据 orderNo 排序
        Ordering<TreeNode<T>> ordering = Ordering.natural().onResultOf(new Function<TreeNode<T>, Integer>() {
            @Override
            public Integer apply(TreeNode<T> treeNode) {
                T data = treeNode.getData();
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

    /**
     * 判断是否为子树结点
     *
     * @param aNode
     * @return
     */
    private boolean isNodeChild(TreeNode<T> aNode) {
        boolean returnValue;
        if (aNode == null) {
            throw new IllegalArgumentException("argument is null");
        } else if (getChildCount() == 0) {
            returnValue = false;
        } else {
            returnValue = (aNode.getParent() == this);
        }
        return returnValue;
    }

    /**
     * 判断指定结点是否为当前结点或其祖先结点
     *
     * @param anotherNode
     * @return
     */
    private boolean isNodeAncestor(TreeNode<T> anotherNode) {
        if (anotherNode == null) {
            return false;
        }

        TreeNode<T> ancestor = this;

        do {
            if (ancestor == anotherNode) {
                return true;
            }
        } while ((ancestor = ancestor.getParent()) != null);

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof TreeNode))
            return false;

        TreeNode treeNode = (TreeNode) o;
        return Objects.equal(getData(), treeNode.getData());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getData().hashCode());
    }
}
