package com.evtetec.core.tree;

import com.evtetec.common.base.Function;
import com.evtetec.common.base.Objects;
import com.evtetec.common.base.Predicate;
import com.evtetec.common.collect.Collections2;
import com.evtetec.common.collect.Lists;
import com.evtetec.common.collect.Maps;
import com.evtetec.common.collect.Ordering;
import com.evtetec.core.common.entity.TreeEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于List的树结构模型
 * <p>
 * 
 * <pre>
 * 使用方法：
 * 构建一个树模型时需要指定节点的子度以及树的深度，或者传入节点数据
 * 注意事项: 必须有一个根节点 使用模型之前要调用creat方法创建模型
 * </pre>
 * 
 * @param <T>
 * 
 */
public final class TreeModel<T extends TreeEntity> {

  private final static Logger LOGGER = LoggerFactory.getLogger(TreeModel.class);

  /** 深度 */
  private int depth;

  /** 子度 */
  private int children;

  /** 最大节点数目 */
  private final static int MAX_NODE = 50000;

  /** 根节点 */
  private TreeNode<T> root;

  /** 节点集合 */
  private List<TreeNode<T>> nodes;

  /** 设置树的深度 */
  public TreeModel<T> setDepth(int depth) {
    this.depth = depth;
    return this;
  }

  /** 设置节点的子度 */
  public TreeModel<T> setChildren(int children) {
    this.children = children;
    return this;
  }

  public TreeModel() {
    nodes = Lists.newArrayList();
  }

  public TreeModel(TreeNode<T> root) {
    this.root = root;
    nodes = Lists.newArrayList();
    if (!root.getAllNodes().isEmpty()) {
      nodes.addAll(root.getAllNodes());
    } else {
      nodes.add(this.root);
    }
  }

  /** 自动创建树模型，节点数受最大节点数目限制 */
  public TreeModel<T> creat() {
    if (root == null) {
      root = new TreeNode<T>();
      nodes.add(root);
    }
    init(root);
    return this;
  }

  /** 计算出根节点及其他节点，使用此方法之后才可以获取根节点以及其他节点 */
  public TreeModel<T> creat(List<T> datas) {
    if (datas == null || datas.isEmpty()) return null;
    Map<String, TreeNode<T>> dtoMap = Maps.newLinkedHashMap();
    for (T data : datas) {
      dtoMap.put(data.getId(), new TreeNode<T>(data));
    }
    this.buildTreeNode(dtoMap);
    return this;
  }

  private void filterRootNodes(final Map<String, TreeNode<T>> dtoMap) {
    // 获取根节点
    Collection<TreeNode<T>> rootsTmp =
        Collections2.filter(dtoMap.values(), new Predicate<TreeNode<T>>() {
          public boolean apply(TreeNode<T> node) {
            String parentId = node.getData().getParentId();
            if (parentId == null || Objects.equal("root", parentId)) {
              if (root != null) throw new RuntimeException("构建结构树失败,存在多个根节点");
              root = node;
              return true;
            }
            if (dtoMap.containsKey(parentId)) return false;
            LOGGER.warn("构建结构树,存在父节点设置但未找到父节点的节点");
            return true;
          }
        });
    List<TreeNode<T>> roots = Lists.newArrayList(rootsTmp.iterator());
    if (roots == null || roots.isEmpty()) throw new RuntimeException("构建结构树失败,未找到跟节点");
    if (root == null) root = roots.get(0);
    nodes.addAll(roots);

  }

  private void filterNotRootNodes(final Map<String, TreeNode<T>> dtoMap) {
    // 获取非根节点
    Collection<TreeNode<T>> roots =
        Collections2.filter(dtoMap.values(), new Predicate<TreeNode<T>>() {
          public boolean apply(TreeNode<T> node) {
            if (node.getData().getParentId() == null) return false;
            TreeNode<T> parent = dtoMap.get(node.getData().getParentId());
            if (parent == null) return false;
            parent.add(node);
            node.setParent(parent);
            return true;
          }
        });
    nodes.addAll(roots);
  }

  /** 获取参数节点到根节点的路径 */
  public TreeNode<T>[] getPathToRoot(TreeNode<T> aNode) {
    return getPathToRoot(aNode, 0);
  }

  /** 获取参数节点到根节点的路径，depth为当前递归深度 */
  protected TreeNode<T>[] getPathToRoot(TreeNode<T> aNode, int depth) {
    TreeNode<T>[] retNodes;
    if (aNode == null) {
      if (depth == 0)
        return null;
      else
        retNodes = new TreeNode[depth];
    } else {
      depth++;
      if (aNode == root)
        retNodes = new TreeNode[depth];
      else
        retNodes = getPathToRoot(aNode.getParent(), depth);
      retNodes[retNodes.length - depth] = aNode;
    }
    return retNodes;
  }

  /** 判断当前参数节点是否为叶子节点 */
  public boolean isLeaf(TreeNode<T> node) {
    return node.isLeaf();
  }

  public TreeNode<T> getRoot() {
    return root;
  }

  public TreeNode<T> getNode(String dataId) {
    TreeEntity data = new TreeEntity(dataId);
    return getNode(data);
  }

  /** 获取参数节点在当前树结构中对应的节点，未找到则返回null(由于equals方法代用)，此方法不同于getTreeNode */
  public TreeNode<T> getNode(TreeEntity data) {
    TreeNode node = new TreeNode(data);
    int index = nodes.indexOf(node);
    return index > -1 ? nodes.get(index) : null;
  }

  public boolean isExist(TreeEntity data) {
    TreeNode node = new TreeNode(data);
    return this.isExits(node);
  }

  private boolean isExits(TreeNode node) {
    int index = nodes.indexOf(node);
    return index > -1;
  }

  public int getNodeCount() {
    return nodes.size();
  }

  public List<T> getNodeDatas() {
    return getData(nodes);
  }

  /** 获取参数节点开始的所有直接和间接子节点数据实现 */
  public List<T> getNodeDatas(TreeNode<T> node) {
    List<TreeNode<T>> nodes = getNodes(node);
    return getData(nodes);
  }

  private List<T> getData(List<TreeNode<T>> nodes) {
    List<T> list = Lists.newArrayList();
    for (TreeNode<T> n : nodes) {
      list.add(n.getData());
    }
    return list;
  }

  public List<TreeNode<T>> getNodes() {
    return nodes;
  }

  /** 获取参数节点开始的所有直接和间接子节点包括自身 */
  public List<TreeNode<T>> getNodes(TreeNode<T> node) {
    if (!isExits(node)) throw new IllegalArgumentException("给定的节点，在当前树结构上为 null");
    TreeNode<T> oldNode = getTreeNode(node);
    List<TreeNode<T>> lstNodes = new ArrayList<TreeNode<T>>();
    Stack<TreeNode<T>> s = new Stack<TreeNode<T>>();
    s.push(oldNode);
    while (!s.empty()) {
      TreeNode<T> n = s.pop();
      lstNodes.add(n);
      if (!n.isLeaf()) {
        List<TreeNode<T>> children = n.getChildren();
        int childCount = n.getChildCount();
        for (int i = childCount - 1; i >= 0; --i) {
          TreeNode<T> sn = children.get(i);
          s.push(sn);
        }
      }
    }
    return lstNodes;
  }

  /* 获取参数节点 */
  public TreeNode<T> getTreeNode(TreeNode<T> node) {
    // 返回时未深复制 根据需求 此处提供节点获取功能
    int idx = nodes.indexOf(node);
    return nodes.get(idx);
  }

  /** 新增节点或更新节点 */
  public void addTreeNode(TreeNode<T> newNode) {
    // 获取newNode中父节点id
    TreeEntity data = newNode.getData();
    String parentId = data.getParentId();
    if (isExits(newNode)) {// 在树结构中存在newNode
      TreeNode<T> oldNode = getTreeNode(newNode);
      if (Objects.equal(newNode.getParent(), oldNode.getParent())) {// newNode,
                                                                    // 与oldNode,
                                                                    // 在当前树上父节点一致
                                                                    // 更改节点数据
        oldNode.setData(newNode.getData());
      } else {// 父节点不一致 删除当前节点，并添加到指定节点下，
        TreeNode<T> oldParent = oldNode.getParent();
        List<TreeNode<T>> children = oldNode.getChildren();
        TreeNode<T> newParent = getNode(parentId);
        if (newParent != null) {
          newNode.setChildren(children);
          newParent.add(newNode);
          oldParent.remove(oldNode);
        }
      }
    } else {// 不存在newNode
            // 父节点存在时添加节点
      TreeNode<T> parentNode = getNode(parentId);
      if (parentNode != null) {
        parentNode.add(newNode);
        nodes.add(newNode);
      }
    }
  }

  /** 删除节点 */
  public void removeTreeNode(TreeNode<T> node) {
    if (this.isExits(node)) {
      TreeNode<T> treeNode = getTreeNode(node);
      TreeNode<T> parentNode = treeNode.getParent();
      if (parentNode != null) parentNode.remove(treeNode);
      nodes.remove(treeNode);
    }
  }

  /** 合并树模型到当前树模型中 可以批量添加 */
  public void addSubTree(TreeModel<T>... trees) {
    TreeNode<T> node = null;
    for (TreeModel<T> tree : trees) {
      node = tree.getRoot();
      if (node != null) {
        String parentId = root.getData().getId();
        node.getData().setParentId(parentId);
        root.add(node);
        nodes.addAll(tree.getNodes());
      }
    }
  }

  private void init(TreeNode<T> root) {
    for (int i = 0; i < children; i++) {
      TreeNode<T> node = new TreeNode<T>();
      root.add(node);// 自动根据子度添加字节点
      if (this.getNodeCount() <= MAX_NODE - children && node.getLevel() < depth - 1) {// 不要等于
                                                                                      // 否则出现多余数据
        init(node);
      }
    }
  }

  /** 测试 Ordering 排序 */
  public static void main(String[] args) {

    TreeEntity t1 = new TreeEntity("1");
    t1.setOrderNo(2);
    TreeEntity t2 = new TreeEntity("2");
    t2.setOrderNo(3);
    TreeEntity t3 = new TreeEntity("3");
    t3.setOrderNo(5);
    TreeEntity t4 = new TreeEntity("4");
    t4.setOrderNo(4);
    TreeEntity t5 = new TreeEntity("5");
    t5.setOrderNo(6);

    Vector<TreeEntity> list = new Vector<TreeEntity>();
    list.add(t1);
    list.add(t2);
    list.add(t3);
    list.add(t4);
    list.add(t5);
    list.remove(2);// 删除下标为2的元素

    System.out.println(list);

    Ordering<TreeEntity> ordering = Ordering.natural().<TreeEntity>onResultOf(
        new Function<TreeEntity, Integer>() {

          @Override
          public Integer apply(TreeEntity entity) {
            return entity.getOrderNo();
          }

        });

    ordering.sortedCopy(list);

    for (TreeEntity treeEntity : list) {
      System.out.println(treeEntity.getOrderNo());
    }
    System.out.println(ordering.max(list).getOrderNo());
    System.out.println(ordering.min(list).getOrderNo());
    System.out.println(ordering.binarySearch(list, t3));// 从指定的列表中寻找指定的值
                                                       // 如果该列表未经升序排序，则结果不确定。

  }

  private void buildTreeNode(Map<String, TreeNode<T>> dtoMap) {
    Collection<TreeNode<T>> nodes = dtoMap.values();

    List<TreeNode<T>> rootNodes = Lists.newArrayList();
    List<TreeNode<T>> childrenNodes = Lists.newArrayList();
    for (TreeNode<T> node : nodes) {
      String parentId = node.getData().getParentId();
      if (parentId != null && dtoMap.containsKey(parentId)) {
        TreeNode<T> parent = dtoMap.get(parentId);
        parent.add(node);
        node.setParent(parent);
        childrenNodes.add(node);
      }
      if (parentId != null && !Objects.equal("root", parentId)) {
        if (!dtoMap.containsKey(parentId)) {
          rootNodes.add(node);
          LOGGER.warn("构建结构树,存在父节点设置但未找到父节点的节点");
        }
        continue;
      }
      if (root != null) throw new RuntimeException("构建结构树失败,存在多个根节点");
      root = node;
      rootNodes.add(node);

    }
    root = root == null ? (rootNodes.isEmpty() ? root : rootNodes.get(0)) : root;
    if (root == null) throw new RuntimeException("构建结构树失败,未找到跟节点");
    this.nodes.addAll(rootNodes);
    this.nodes.addAll(childrenNodes);

  }
}
