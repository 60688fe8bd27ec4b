/*
 * Holds a tree of TreeNode objects together with a flat list of every node, and all lookups search
 * that list by equality against a probe node. A tree comes from a given root, from a generated
 * shape (setChildren and setDepth, then create), or from entity data linked by parentId through
 * create(List). Add, move and remove operations update both the node links and the flat list,
 * while path and subtree queries walk the parent and child links.
 */
package com.evtetec.core.tree;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.evtetec.core.common.entity.TreeEntity;
import com.evtetec.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表示树Model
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
@SuppressWarnings("unchecked")
public final class TreeModel<T extends TreeEntity> implements Serializable {
	/**日志*/
	private static final Logger LOGGER = LoggerFactory.getLogger(TreeModel.class);
	
	/**子节点数*/
	private int children;
	/**树的深度*/
	private int depth;
	/**树中节点的最大个数*/
	private static final int MAX_NODE = 50000;
	/**根节点*/
	private TreeNode<T> root;
	
	/**树中所有的节点*/
	@SuppressWarnings("rawtypes")
	private List<TreeNode<T>> nodes;
	
    public TreeModel(){
    	nodes = Lists.newArrayList();
    }
    
    /**
     * 构造函数
     * @param root 根节点
     */
	public TreeModel(TreeNode<T> root) {
		this.root = root;
		nodes = Lists.newArrayList();
		// Falls back to listing the root alone when it reports no nodes of its own.
		if(!root.getAllNodes().isEmpty()){
			nodes.addAll(root.getAllNodes());
		}else{
			nodes.add(this.root);
		}
	}

	/**
	 * 设置子树深度
	 * @param depth 树的深度
	 * @return 返回当前的树
	 */
	public TreeModel<T> setDepth(int depth) {
		this.depth = depth;
		return this;
	}

	/**
	 * 设置子节点的个数
	 * @param children 子节点的个数
	 * @return 返回当前树
	 */
	public TreeModel<T> setChildren(int children) {
		this.children = children;
		return this;
	}

	/**
	 * @return 创建后的树
	 */
	public TreeModel<T> create() {
		// Generation needs setChildren and setDepth beforehand; with children at zero, no nodes
		// are added beyond the root.
		if (root == null) {
			root = new TreeNode<T>();
			nodes.add(root);
		}
		init(root);
		return this;
	}

	/**
	 * 已list创建树
	 * @param datas 树节点的数据
	 * @return 当前的树
	 */
	public TreeModel<T> create(List<T> datas) {
		if (datas == null || datas.isEmpty()) {
			return this;
		}
		//linkedHashMap以插入的顺序存放数据
		Map<String,TreeNode<T>> dtoMap = Maps.newLinkedHashMap();
		for(T data : datas){
			// A repeated id keeps its first position in the LinkedHashMap but takes the later
			// entry's node.
			dtoMap.put(data.getId(), new TreeNode<T>(data));
		}
		buildTreeNode(dtoMap);
		return this;
	}
	
	@SuppressWarnings("unused")
	private void filterRootNodes(final Map<String,TreeNode<T>> dtoMap){
		// Collections2.filter returns a lazy view, so this predicate and its side effects on root
		// run only when the view is iterated below.
		Collection<TreeNode<T>> rootsTmp = Collections2.filter(dtoMap.values(), new Predicate<TreeNode<T>>() {
			@Override
			public boolean apply(TreeNode<T> node) {
				String parentId = node.getData().getParentId();
				if (parentId == null || Objects.equal("root", parentId)) {
					//如果根不为空(root绑定到this.root中了)，说明当前根节点不是唯一
					if(TreeModel.this.root != null ){
						throw new RuntimeException("构建结构树失败,存在多个根节点");
					}
					TreeModel.this.root = node;
					return true;
				} else {
					if (!dtoMap.containsKey(parentId)) {
						LOGGER.warn("构建结构树,存在父节点设置但未找到父节点的节点");
						return true;
					} else {
						return false;
					}
				}
			}
		});

		List<TreeNode<T>> roots = Lists.newArrayList(rootsTmp.iterator());
		if (roots == null || roots.isEmpty()) {
			throw new RuntimeException("构建结构树失败,未找到跟节点");
		}
		if(root == null){
			root = roots.get(0);
		}
		nodes.addAll(roots);
	}
	
	@SuppressWarnings("unused")
	private void filterNotRootNodes(final Map<String,TreeNode<T>> dtoMap){
		// The predicate links each node to its parent as a side effect, which happens when
		// nodes.addAll iterates the lazy filtered view.
		Collection<TreeNode<T>> roots = Collections2.filter(dtoMap.values(), new Predicate<TreeNode<T>>() {
			@Override
			public boolean apply(TreeNode<T> node) {
				if(node.getData().getParentId() != null){
					TreeNode<T> parent = dtoMap.get(node.getData().getParentId()); 
					if(parent != null){
						parent.add(node);
						node.setParent(parent);
						return true;
					}
				}
				return false;
			}
		});
		nodes.addAll(roots);
	}
	
	/**
	 * 返回从指定节点到跟节点的节点数组
	 */
	public TreeNode<T>[] getPathToRoot(TreeNode<T> aNode) {
		return getPathToRoot(aNode, 0);
	}
	
	/**
	 * Counts depth on the way up and fills the array on the way back. Example: root R, child A,
	 * grandchild B; B and A pass depth 1 and 2 upward, and R at depth 3 allocates length 3 and
	 * takes index 0. A then takes 3-2=1 and B takes 3-1=2, giving [R, A, B]. If the parent chain
	 * ends without reaching root, the array starts at the topmost ancestor found.
	 */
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

	public boolean isLeaf(TreeNode<T> node) {
		return node.isLeaf();
	}

	public TreeNode<T> getRoot() {
		return root;
	}

	public TreeNode<T> getNode(String dataId) {
		// Builds a probe entity from the id alone; indexOf returns the first stored node equal to
		// a node wrapping it, or null when none matches.
		TreeEntity data = new TreeEntity(dataId);
		return getNode(data);
	}

	public TreeNode<T> getNode(TreeEntity data) {
		TreeNode<T> node = new TreeNode(data);
		int index = nodes.indexOf(node);
		return index > -1 ? nodes.get(index) : null;
	}

	public boolean isExist(TreeEntity data) {
		TreeNode<T> node = new TreeNode(data);
		return isExists(node);
	}

	private boolean isExists(TreeNode node) {
		int index = nodes.indexOf(node);
		return index > -1;
	}

	public int getNodeCount() {
		return nodes.size();
	}

	public List<T> getNodeDatas() {
		return getData(nodes);
	}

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

	/**
	 * Iterative pre-order walk in which children are pushed last to first, so the first child pops
	 * next. Example: a root with children A and B, where A has child A1, yields root, A, A1, B.
	 */
	public List<TreeNode<T>> getNodes(TreeNode<T> node) {
		if (!isExists(node)) {
			throw new IllegalArgumentException("给定的节点，在当前树结构上为 null");
		}
		TreeNode<T> oldNode = getTreeNode(node);
		List<TreeNode<T>> lstNodes = new ArrayList<TreeNode<T>>();
		// 用于存放遍历过程中的节点
		Stack<TreeNode<T>> s = new Stack<TreeNode<T>>();
		// 做遍历起始
		s.push(oldNode);

		while (!s.empty()) {
			TreeNode<T> n = s.pop();
			lstNodes.add(n);
			if (!n.isLeaf()) {
				// 所有子节点入栈
				List<TreeNode<T>> children = n.getChildren();
				TreeNode<T> sn;
				int childCount = n.getChildCount();

				int i = childCount - 1;
				while (i >= 0) {
					sn = children.get(i);
					s.push(sn);
					i--;
				}
			}
		}
		return lstNodes;
	}

	public TreeNode<T> getTreeNode(TreeNode<T> node) {
		int idx = nodes.indexOf(node);
		return nodes.get(idx);
	}
  
	public void addTreeNode(TreeNode<T> newNode) {
		TreeEntity data = newNode.getData();
		String parentId = data.getParentId();
		if ( isExists(newNode)) {// 节点存在
			TreeNode<T> oldNode = getTreeNode(newNode);
			// With the same parent, only the data is swapped, keeping the stored node and its
			// links.
			if (Objects.equal(newNode.getParent(), oldNode.getParent())) { // 父节点相同，直接替换数据即可
				oldNode.setData(newNode.getData());
			} else {
				// 旧节点的父节点和孩子节点，存在新节点处理
				TreeNode<T> oldParent = oldNode.getParent();
				List<TreeNode<T>> children = oldNode.getChildren();

				// 取新节点的父节点 ，并增加新子节点
				TreeNode<T> newParent = getNode(parentId);
				if(newParent != null){
					// When moving to another parent, the new node adopts the old children, joins
					// the new parent and takes the old node's slot in the flat list; if the new
					// parent id is not found, nothing changes.
					newNode.setChildren(children); // 将其他子节点增加 到新对象中去
					newParent.add(newNode);
					oldParent.remove(oldNode); // 移除旧节点
					nodes.set(nodes.indexOf(oldNode), newNode); // 新节点替换旧节点
				}
				
			}
		} else {// 节点不存在
			TreeNode<T> parentNode = getNode(parentId);
			// A new node whose parent id is not in the tree is dropped without notice.
			if(parentNode != null){
				parentNode.add(newNode);
				nodes.add(newNode);
			}
		}
	}

	public void removeTreeNode(TreeNode<T> node) {
		if (isExists(node)) {
			TreeNode<T> treeNode = getTreeNode(node);
			TreeNode<T> parentNode = treeNode.getParent();
			if (parentNode != null) {
				parentNode.remove(treeNode);
			}
			nodes.removeAll(treeNode.getAllNodes()); // 连同子孙节点一起移除
		}
	}
	

	/**
	 * Each subtree root is hung under this tree's root with its parentId rewritten to the root's
	 * id, and all of its nodes are appended to the flat list; a tree with no root is skipped.
	 */
	public void addSubTree(TreeModel<T>... trees) {
		TreeNode<T> node = null;
		for (TreeModel<T> tree : trees) {
			node = tree.getRoot();
			if(node != null){
				String parentId = root.getData().getId();
				node.getData().setParentId(parentId);
				root.add(node);
				this.nodes.addAll(tree.getNodes());
			}
		}
	}

	/** 按子节点数和深度生成子树 */
	private void init(TreeNode<T> root) {
		// Each call adds the configured number of new nodes under the given node. It recurses
		// while one more full set of children still fits within MAX_NODE and the new node's level
		// is below depth - 1.
		for (int i = 0; i < this.children; i++) {
			TreeNode<T> node = new TreeNode<T>();
			root.add(node);
			nodes.add(node);
			if (this.getNodeCount() <= MAX_NODE - this.children
					&& node.getLevel() < this.depth - 1) {
				init(node);
			}
		}
	}

	public static void main(String[] args) {
		TreeEntity t1 = new TreeEntity("1");
		t1.setOrderNo(2);
		TreeEntity t2= new TreeEntity("2");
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
		 
		 // Removes index 2, which is t3, leaving order numbers 2, 3, 4, 6, so max later prints 6
		 // and min prints 2.
		 list.remove(2);
		 
		 System.out.println(list);
		 
		 Ordering<TreeEntity> ordering =  Ordering.natural().<TreeEntity>onResultOf(new Function<TreeEntity, Integer>() {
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
		 System.out.println(ordering.binarySearch(list,t3));
		 
	}

	private void buildTreeNode(Map<String,TreeNode<T>> dtoMap) {
		Collection<TreeNode<T>> nodes = dtoMap.values(); ;
		List<TreeNode<T>> rootNodes = Lists.newArrayList();
		List<TreeNode<T>> childrenNodes = Lists.newArrayList();
		// Runs in insertion order. A node whose parent is present is linked and listed as a child.
		// An empty or "root" parentId makes the node the root, and a second such node throws. A
		// parent id missing from the data makes the node an orphan top node with a warning.
		for (TreeNode<T> node : nodes) {
			String parentId = node.getData().getParentId();
			//存在父节点
			if(StringUtil.hasValue(parentId) && dtoMap.containsKey(parentId)){
				TreeNode<T> parent = dtoMap.get(parentId);
				parent.add(node);
				node.setParent(parent);
				childrenNodes.add(node);
			}
			//父节点未被设置，添加root
			if(!StringUtil.hasValue(parentId) || Objects.equal("root", parentId)){
				if(root != null ){
					throw new RuntimeException("构建结构树失败,已存在根节点");
				}
				root = node;
				rootNodes.add(node);
			}else if(!dtoMap.containsKey(parentId)){
				rootNodes.add(node);
				LOGGER.warn("构建结构树,存在父节点id:{},但未找到该父节点",parentId);
			}
		}
		//非正规数据
		root = root == null && !rootNodes.isEmpty() ? rootNodes.get(0) : root;
		
		if(root == null){
			throw new RuntimeException("构建结构树失败,未找到跟节点");
		}
		
		// Top nodes come before children. Example: ids 1 (no parent), 2 (parent 1) and 3 (parent
		// 9) give root 1 and a flat list of 1, 3, 2.
		this.nodes.addAll(rootNodes);
		this.nodes.addAll(childrenNodes);
	}

}
